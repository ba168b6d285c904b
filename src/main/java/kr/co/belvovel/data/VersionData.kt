/*
 * Fetches the app's version information with one GET and delivers the parsed VersionApp to an
 * AppVersionListener.
 */
package kr.co.belvovel.data

import kr.co.belvovel.model.VersionApp
import kr.co.belvovel.retrofit.RetrofitSender
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VersionData {

    interface AppVersionListener {
        fun getVersionSuccess(data: VersionApp)
        fun getVersionFailed(msg: String)
    }

    fun apiVersionGET(appVersionListener: AppVersionListener){
        val apiService = RetrofitSender.apiService
        // The listener receives the whole VersionApp, and nothing here compares it with the
        // installed version.
        apiService.apiVersionGET().enqueue(object: Callback<VersionApp> {
            override fun onResponse(
                call: Call<VersionApp>,
                response: Response<VersionApp>
            ) {
                if (response.isSuccessful){
                    if (response.body() != null) {
                        appVersionListener.getVersionSuccess(response.body()!!)
                    }
                }

                else{
                    // HTTP errors and network failures both send this same fixed message, so the
                    // listener never sees the status code or the exception.
                    appVersionListener.getVersionFailed("버전 정보 실패")
                }

            }

            override fun onFailure(call: Call<VersionApp>, t: Throwable) {
                appVersionListener.getVersionFailed("버전 정보 실패")            }

        })
    }
}
