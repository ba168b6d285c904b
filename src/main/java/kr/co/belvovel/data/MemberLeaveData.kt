/*
 * Sends the member-leave POST, which takes no arguments, and maps its outcome onto a listener.
 */
package kr.co.belvovel.data

import kr.co.belvovel.retrofit.RetrofitSender
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberLeaveData {

    interface MemberLeaveListener {
        fun onLeaveSuccess()
        fun onLeaveFailed(msg: String)
    }

    fun apiMemberLeavePOST(memberLeaveListener: MemberLeaveListener){
        val apiService = RetrofitSender.apiService
        apiService.apiMemberLeavePOST().enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any successful status counts as success, and the response body is ignored.
                if (response.isSuccessful){
                    memberLeaveListener.onLeaveSuccess()
                } else{
                    // HTTP errors and network failures both arrive through onLeaveFailed. The
                    // listener can tell them apart only by the text: a code like "404" or an
                    // exception message.
                    memberLeaveListener.onLeaveFailed(response.code().toString())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                memberLeaveListener.onLeaveFailed(t.message.toString())
            }

        })
    }
}
