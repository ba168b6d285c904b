/*
 * Logs a member in with their phone number. On success it keeps the returned access token and
 * member number both in the application singleton and in shared preferences, and only then
 * notifies the caller. The context is used only for the preference writes.
 */
package kr.co.belvovel.data

import android.content.Context
import kr.co.belvovel.model.OauthToken
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Dlog
import kr.co.belvovel.utils.GlobalApplication
import kr.co.belvovel.utils.SharedPreference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberLoginData {


    interface LoginListener {
        fun onLoginSuccess(data: OauthToken)
        fun onLoginFailed(msg: String)
    }

    fun apiLoginPOST(context: Context, phone: String, loginListener: LoginListener){
        val apiService = RetrofitSender.apiService
        // Apart from the phone number, every argument to the login call is a fixed literal.
        apiService.apiMemberLogin("password", phone,"BelvoVel",4515, "P").enqueue(object : Callback<OauthToken> {
            override fun onFailure(call: Call<OauthToken>, t: Throwable) {
                Dlog.d("Login error = ${t.message}")
                loginListener.onLoginFailed(t.message.toString())
            }

            override fun onResponse(
                call: Call<OauthToken>,
                response: Response<OauthToken>
            ) {
                if (response.isSuccessful){
                    val data = response.body()!!
                    // The token type and access token are joined by a space, so "Bearer" and
                    // "abc123" give "Bearer abc123".
                    val auth = data.token_type + " " + data.access_token
                    GlobalApplication.INSTANCE.authStr = auth
                    GlobalApplication.INSTANCE.memNo = data.memNo

                    // Both stores are written before onLoginSuccess, so the listener can already
                    // read the session from either one.
                    SharedPreference.setAuthStrPref(context, auth)
                    SharedPreference.setMemNoPref(context, data.memNo)
                    loginListener.onLoginSuccess(data)
                } else{
                    loginListener.onLoginFailed(response.code().toString())
                    Dlog.d("Login error = ${response.body().toString()} / ${response.code()}")
                }
            }

        })
    }
}
