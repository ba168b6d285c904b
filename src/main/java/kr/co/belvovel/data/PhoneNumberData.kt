/*
 * Asks the server to send an SMS to a phone number. It then passes the number the server returns,
 * together with that phone number, to a PhoneCertifyListener.
 */
package kr.co.belvovel.data

import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Dlog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhoneNumberData {

    fun apiMobileNoPOST(phone: String, listener: PhoneCertifyListener){
        val apiService = RetrofitSender.apiService
        // The same phone string fills both request parameters.
        apiService.apiMobileNoPOST(phone, phone).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful){
                    // The body is read once as raw text, and a missing body gives an empty string
                    // instead of null.
                    val authNum: String = response.body()?.string() ?: ""
                    listener.onSMSSuccess(authNum, phone)

                } else{
                    // The error body is logged before the listener receives only the status code.
                    Dlog.d("SMS Error = ${response.errorBody()?.string()}")
                    listener.onSMSFailed(response.code().toString())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Dlog.d("SMS Error = ${t.message}")
                listener.onSMSFailed(t.message.toString())

            }

        })
    }
}
