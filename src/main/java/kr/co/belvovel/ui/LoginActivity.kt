/*
 * Drives a two-step phone login in which the same button first requests an SMS code and later logs
 * in. The send button checks the number's format, shows progress and posts the number.
 * onSMSSuccess stores the expected code and the confirmed number, reveals the code field, relabels
 * the button and starts a three-minute countdown. authTextWatcher compares each edit with the
 * stored code. Later button presses are gated by isSendState, isRunTimer and isAuthPass in that
 * order. After login succeeds, a Firebase Installations token is fetched and sent, and
 * MainActivity opens in a fresh task only when that send succeeds.
 */
package kr.co.belvovel.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult

import kr.co.belvovel.R
import kr.co.belvovel.data.FcmTokenData
import kr.co.belvovel.data.MemberLoginData
import kr.co.belvovel.data.PhoneCertifyListener
import kr.co.belvovel.data.PhoneNumberData
import kr.co.belvovel.model.OauthToken
import kr.co.belvovel.utils.Common
import kr.co.belvovel.utils.Dlog

class LoginActivity : AppCompatActivity(),
                      FcmTokenData.FcmTokenListener,  PhoneCertifyListener, MemberLoginData.LoginListener {

    /**
     * Set only by authTextWatcher, and true only while the code field's text exactly equals
     * authNumber.
     */
    private var isAuthPass = false
    /**
     * True from startAuthCountDown until the countdown's onFinish; while false, login presses show
     * the timeout toast until a resend restarts the timer.
     */
    private var isRunTimer = false
    /**
     * Set by onSMSSuccess and never cleared here, so after the first successful code request the
     * send button only takes the login path.
     */
    private var isSendState = false
    private var timer: CountDownTimer? = null

    /**
     * Number confirmed by onSMSSuccess; the login request uses this field, not whatever the input
     * shows at press time.
     */
    private var phoneNumber = ""
    /**
     * Expected SMS code stored by onSMSSuccess and compared on every edit of the code field.
     */
    private var authNumber = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        findViewById<EditText>(R.id.login_phone_auth_input).addTextChangedListener(authTextWatcher)
        // Inserts dashes while the number is typed, which is why both click handlers strip dashes
        // before sending.
        findViewById<EditText>(R.id.login_phone_number_input).addTextChangedListener(PhoneNumberFormattingTextWatcher())


        findViewById<Button>(R.id.login_auth_send_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //인증요청
                if (!isSendState) {
                    val phoneNumber = findViewById<EditText>(R.id.login_phone_number_input)
                        .text.toString().replace("-","")


                    // The format check runs on the raw dashed text, while the request receives the
                    // digits-only number.
                    if (Common.phoneCheckPattern(findViewById<EditText>(R.id.login_phone_number_input).text.toString())) {
                        Common.progressOn(this@LoginActivity)
                        PhoneNumberData().apiMobileNoPOST(phoneNumber, this@LoginActivity)
                    } else {
                        Common.showToast(this@LoginActivity,"휴대전화 번호 형식이 아닙니다.")

                    }
                } else if (!isRunTimer){
                    Common.showToast(this@LoginActivity,"인증 시간이 초과하였습니다")

                } else if (!isAuthPass) {
                    Common.showToast(this@LoginActivity,"인증번호를 정확히 입력하세요")

                } else {
                    //로그인
                    val dataService = MemberLoginData()
                    // The activity is passed both as the context and as the login listener, so the
                    // result comes back through onLoginSuccess or onLoginFailed.
                    dataService.apiLoginPOST(this@LoginActivity, phoneNumber, this@LoginActivity)
                }
            }
        })

        findViewById<TextView>(R.id.login_phone_auth_resend).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Resend skips the format check and the state flags; a success re-enters
                // onSMSSuccess, which replaces the stored code and restarts the countdown.
                val phoneNumber = findViewById<EditText>(R.id.login_phone_number_input)
                    .text.toString().replace("-","")
                Common.progressOn(this@LoginActivity)
                PhoneNumberData().apiMobileNoPOST(phoneNumber, this@LoginActivity)
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    private fun startAuthCountDown() {

        isRunTimer = true
        // Cancels any running countdown so a resend doesn't leave two timers writing to the label.
        timer?.cancel()

        timer = object : CountDownTimer (180000,1000) { //180000 : 3min, 1000: oneSecond
            override fun onTick(millisUntilFinished: Long) {

                // Example: 125000 ms left is 125 s, so the minutes are 2.
                val showMin = millisUntilFinished/1000 / 60 % 60
                // Seconds are padded to two digits, so 125000 ms shows "2:05".
                val showSec = ((millisUntilFinished/1000) % 60).let {
                    if (it < 10) "0$it" else "$it"
                }

                val result = "$showMin:$showSec"
                findViewById<TextView>(R.id.login_auth_count_down).text = result
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.login_auth_count_down).text = "0:00"
                // Clearing the field fires authTextWatcher, so isAuthPass is re-evaluated against
                // the cleared text.
                findViewById<EditText>(R.id.login_phone_auth_input).setText("")
                isRunTimer = false
            }

        }.start()
    }

    //휴대기기 번호 인증 요청 성공
    override fun onSMSSuccess(authNum: String, phoneNum: String) {
        //인증번호 TextWatcher
        authNumber = authNum

        isSendState = true
        startAuthCountDown()

        findViewById<LinearLayout>(R.id.login_phone_auth_layout).visibility = View.VISIBLE
        findViewById<Button>(R.id.login_auth_send_btn).text = "로그인"
        phoneNumber = phoneNum
        findViewById<EditText>(R.id.login_phone_auth_input).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.login_phone_auth_input).requestFocus()
        Common.progressOff()
    }

    //휴대기기 번호 인증 요청 실패
    override fun onSMSFailed(msg: String) {
        // isSendState is left unchanged, so after a failed first request the button stays in
        // request mode.
        Common.showToast(this@LoginActivity, "인증번호 전송을 실패하였습니다")
        Common.progressOff()
    }

    //로그인 액션
    override fun onLoginSuccess(data: OauthToken) {
        //fcm token send
        FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(object : OnCompleteListener<InstallationTokenResult> {
            override fun onComplete(task: Task<InstallationTokenResult>) {
                // On failure the flow stops here; no token is sent and the login screen stays
                // open.
                if (!task.isSuccessful) {
                    Dlog.d("FCM getInstanceId failed${task.exception}")
                    Common.showToast(this@LoginActivity, "getInstanceId failed")
                    return
                }

                val token = task.result!!.token
                val fcmData = FcmTokenData()
                fcmData.apiFcmTokenPUT(token, this@LoginActivity)
            }

        })
    }

    override fun onLoginFailed(msg: String) {
        // A "400" message is shown as a missing member record; any other value is shown as a
        // general login failure.
        if (msg == "400") {
            Common.showToast(this@LoginActivity,"회원정보가 없습니다.")
        } else {
            Common.showToast(this@LoginActivity,"로그인 실패하였습니다.")
        }
        Common.progressOff()
    }

    // fcm token send success
    override fun onTokenSuccess() {
        val mainIntent = Intent(this@LoginActivity, MainActivity::class.java)
        // Clearing the task removes this login screen from the back stack, so Back from
        // MainActivity doesn't return here.
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
    }

    // fcm token send fail
    override fun onTokenFailed(msg: String) {
        Common.showToast(this@LoginActivity, "fcm send error")
    }


    //// TextWatcher change object
    private val authTextWatcher = object: TextWatcher{
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every edit with an exact string match, so partial input keeps the error
            // image and message visible.
            if (authNumber == s.toString()) {
                isAuthPass = true
                findViewById<ImageView>(R.id.login_phone_auth_img).visibility = View.GONE
                findViewById<TextView>(R.id.login_phone_auth_msg).visibility = View.GONE
            } else {
                isAuthPass = false
                findViewById<ImageView>(R.id.login_phone_auth_img).visibility = View.VISIBLE
                findViewById<TextView>(R.id.login_phone_auth_msg).visibility = View.VISIBLE
            }
        }
    }
}
