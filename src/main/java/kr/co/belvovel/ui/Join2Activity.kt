/*
 * Second sign-up step. It collects a name and an optional birth date, then posts them with the
 * phone number and marketing flag that JoinActivity passed in. A successful join starts
 * MemberLoginData.apiLoginPOST with this activity as its LoginListener, so the login result
 * arrives in onLoginSuccess or onLoginFailed.
 */
package kr.co.belvovel.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kr.co.belvovel.R
import kr.co.belvovel.data.MemberLoginData
import kr.co.belvovel.dialog.DatePickerDialog
import kr.co.belvovel.model.OauthToken
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Common

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Join2Activity : AppCompatActivity(), MemberLoginData.LoginListener {
    /**
     * Stays false until the date picker returns a value, so an untouched birth label is never sent
     * as a date.
     */
    var isSelectedBirth = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join2)

        val phoneNumber = intent.getStringExtra("phone").toString()
        // The boolean extra becomes the Y/N flag the join call takes, and a missing extra counts
        // as N.
        val marketingAgree = if(intent.getBooleanExtra("marketing", false)) "Y" else "N"


        findViewById<TextView>(R.id.join_birth_text).setOnClickListener {
            DatePickerDialog.Builder(this).setDatePickerListener {
                isSelectedBirth = true
                findViewById<TextView>(R.id.join_birth_text).text = it
            }.build().show()
        }

        findViewById<Button>(R.id.join_complete_btn).setOnClickListener {
            val name = findViewById<EditText>(R.id.join_name_text).text.toString().trim()
            // Dots and spaces are stripped from the picked text, so a label such as 1990. 01. 02
            // is sent as 19900102.
            val birth = if(isSelectedBirth) findViewById<TextView>(R.id.join_birth_text).text.toString().replace(".","").replace(" ","") else ""
            apiJoinPOST(phoneNumber, name, birth, marketingAgree)
        }
    }


    private fun apiJoinPOST(mobileNo: String, name: String, birth: String, marketingAgree: String) {
        Common.progressOn(this)
        RetrofitSender.apiService.apiMemberJoinPOST(mobileNo, name, birth, "Y", marketingAgree, "P").enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.isSuccessful) {
                    val data = MemberLoginData()
                    // Login starts as soon as the join succeeds, and the completion toast below
                    // shows without waiting for the login result.
                    data.apiLoginPOST(this@Join2Activity, mobileNo, this@Join2Activity)
                    Common.showToast(this@Join2Activity, "회원가입 완료 되었습니다")
                } else {
                    // A 409 status means the phone number is already registered; any other error
                    // status gets the generic failure toast.
                    if(response.code() == 409) {
                        Common.showToast(this@Join2Activity, "사용중인 전화번호입니다")
                    } else {
                        Common.showToast(this@Join2Activity, "회원가입에 실패하였습니다")
                    }
                }
                Common.progressOff()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Common.progressOff()
                Common.showToast(this@Join2Activity, "회원가입에 실패하였습니다")
            }

        })
    }

    override fun onLoginSuccess(data: OauthToken) {
        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task drops the sign-up screens, so pressing back from MainActivity does not
        // return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onLoginFailed(msg: String) {
        Common.showToast(this, "로그인에 실패하였습니다")
    }
}
