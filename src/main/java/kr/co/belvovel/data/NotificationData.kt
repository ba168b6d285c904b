/*
 * Fetches the notification list with one GET and hands either the parsed list or a failure message
 * to a NotiGetListener. Nothing is cached, so each call makes a fresh request.
 */
package kr.co.belvovel.data

import kr.co.belvovel.model.Noti
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Dlog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class NotificationData {

    interface NotiGetListener {
        fun onNotiGetSuccess(data: ArrayList<Noti>)
        fun onNotiGetFailed(msg: String)
    }

    fun apiNotiGET(notiGetListener: NotiGetListener){
        val apiService = RetrofitSender.apiService
        apiService.apiNotiGET().enqueue(object: Callback<ArrayList<Noti>> {
            override fun onResponse(call: Call<ArrayList<Noti>>, response: Response<ArrayList<Noti>>) {
                if (response.isSuccessful){
                    // The listener receives the list exactly as Retrofit parsed it, so an empty
                    // array from the server arrives as an empty list.
                    notiGetListener.onNotiGetSuccess(response.body()!!)
                    Dlog.d("Noti Success")
                } else{
                    notiGetListener.onNotiGetFailed(response.code().toString())
                    Dlog.d("Noti Error = ${response.code()}")
                }

            }

            override fun onFailure(call: Call<ArrayList<Noti>>, t: Throwable) {
                // If the exception has no message, the listener receives the text "null".
                notiGetListener.onNotiGetFailed(t.message.toString())
                Dlog.d("Noti Error = ${t.message}")
            }

        })
    }
}
