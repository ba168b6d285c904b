/*
 * Builds one ApiService on first use and returns that same instance on every later access. The
 * OkHttp client under it uses 20-second connect, read and write timeouts, logs headers, and adds
 * an Authorization header to each request.
 */
package kr.co.belvovel.retrofit

import kr.co.belvovel.utils.GlobalApplication
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitSender {

    private var cachedApiService: ApiService? = null

    val apiService: ApiService
        get() {
            if (cachedApiService == null) {

                // Bodies carry the client secret and OAuth tokens, so only headers are logged
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.HEADERS

                val client = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .addInterceptor { chain ->
                        val newRequest = chain.request().newBuilder()
                            .addHeader("Authorization", GlobalApplication.INSTANCE.authStr).build()
                        // The header value is read each time a request runs, not when the client
                        // is built, so a changed authStr applies to later calls without
                        // rebuilding.
                        chain.proceed(newRequest)
                    }
                    .build()

                val retrofit = Retrofit.Builder()
                    .baseUrl("https://api-dev.example/")//Base_Url
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client).build()
                // The Gson converter turns JSON bodies into the model types named in ApiService's
                // Call results.
                cachedApiService = retrofit.create(ApiService::class.java)
            }
            return cachedApiService!!
        }
}
