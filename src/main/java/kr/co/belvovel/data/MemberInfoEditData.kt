/*
 * Cleans up a member's name, phone number and birth date, sends them in one PUT, and reports the
 * result through MemberInfoEditListener.
 */
package kr.co.belvovel.data

import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Dlog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberInfoEditData {

    fun apiMemberInfoEdit(listener: MemberInfoEditListener, name: String, mobileNo: String, birth: String){
        val nameStr = name.trim()
        // Dashes are removed before trimming, so "010-1234-5678 " becomes "01012345678".
        // Birth-date dots are stripped the same way, so "1990.01.01" becomes "19900101".
        val mobileNoStr = mobileNo.replace("-", "").trim()
        val birthStr = birth.replace(".","").trim()
        Dlog.d("$nameStr   $mobileNoStr   $birthStr")
        val apiService = RetrofitSender.apiService
        apiService.apiEditMemberInfoPUT(nameStr, mobileNoStr, birthStr).enqueue(object :
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener.onInfoEditFailed(t.message.toString(), "")
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    // The listener receives the arguments exactly as the caller passed them, not
                    // the cleaned strings sent to the server.
                    listener.onInfoEditSuccess(name, mobileNo, birth)
                } else if (response.code() == 409) {
                    listener.onInfoEditFailed(response.code().toString(), response.errorBody()!!.string())
                } else {
                    listener.onInfoEditFailed(response.code().toString(), "")
                }
            }

        })
    }
}
