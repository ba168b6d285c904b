/*
 * Sends the device's push token to the server with one PUT and turns the Retrofit result into
 * either a success call or a failure message on the supplied listener. Nothing is stored here, and
 * each call makes its own request.
 */
package kr.co.belvovel.data

import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Dlog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FcmTokenData {

    interface FcmTokenListener {
        fun onTokenSuccess()
        fun onTokenFailed(msg: String)
    }

    fun apiFcmTokenPUT(token: String, fcmTokenListener: FcmTokenListener){
        val apiService = RetrofitSender.apiService
        // On an HTTP error the listener gets only the status code as text, such as "500". A
        // network failure gives the exception message, or the text "null" if there is none.
        apiService.apiFCMTokenPUT(token).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful){
                    fcmTokenListener.onTokenSuccess()
                    Dlog.d("FCM Success = $token")
                } else{
                    fcmTokenListener.onTokenFailed(response.code().toString())
                    Dlog.d("FCM Error = ${response.code()}")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                fcmTokenListener.onTokenFailed(t.message.toString())
                Dlog.d("FCM Error = ${t.message}")
            }

        })
    }
}
