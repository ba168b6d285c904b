/*
 * Verifies a phone number by SMS and returns it to the caller. The send button steps through four
 * states chosen by isSendState, isRunTimer and isAuthPass. The first press requests a code.
 * onSMSSuccess then starts a three-minute countdown and turns the button into a confirm button.
 * authTextWatcher compares each edit with the received code, and a match while the timer runs ends
 * the screen with RESULT_OK and the number in the "phone" extra.
 */
package kr.co.belvovel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_phone_certify.*

import kr.co.belvovel.R
import kr.co.belvovel.data.PhoneCertifyListener
import kr.co.belvovel.data.PhoneNumberData
import kr.co.belvovel.utils.Common

class PhoneCertifyActivity : AppCompatActivity(), PhoneCertifyListener {

    /**
     * Only one countdown exists at a time: startAuthCountDown cancels the previous one, and
     * onDestroy cancels the last one.
     */
    private var timer: CountDownTimer? = null
    private var phoneNumber: String = ""
    /**
     * Code delivered through onSMSSuccess; the typed text must equal it exactly, as a string, to
     * set isAuthPass.
     */
    private var authNumber: String = ""
    private var isAuthPass: Boolean = false
    private var isRunTimer: Boolean = false
    /**
     * True once a code has been sent; it picks which branch the send button runs and is cleared
     * only when a press finds the timer expired.
     */
    private var isSendState: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_certify)

        certify_phone_auth_input.addTextChangedListener(authTextWatcher)
        certify_phone_number_input.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        certify_auth_send_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isSendState) {
                    val input = certify_phone_number_input.text.toString()

                    if (Common.phoneCheckPattern(input)) {
                        Common.progressOn(this@PhoneCertifyActivity)
                        // Removes the dashes that PhoneNumberFormattingTextWatcher inserted, so
                        // only digits are sent. The reply arrives in onSMSSuccess or onSMSFailed,
                        // and both hide the progress view.
                        PhoneNumberData().apiMobileNoPOST(
                            input.replace("-", ""),
                            this@PhoneCertifyActivity
                        )
                    } else {
                        Common.showToast(this@PhoneCertifyActivity, "휴대전화 번호 형식이 아닙니다.")
                    }
                } else if (!isRunTimer) {
                    Common.showToast(this@PhoneCertifyActivity, "인증 시간이 초과하였습니다")
                    // This screen has no resend: the next press asks for a new code.
                    isSendState = false
                    certify_auth_send_btn.text = "인증번호 받기"
                } else if (!isAuthPass) {
                    Common.showToast(this@PhoneCertifyActivity, "인증번호를 정확히 입력하세요")
                } else {
                    // Returns the number passed back by onSMSSuccess, not the current field text,
                    // so edits made after sending do not change the result.
                    val intent = Intent().putExtra("phone", phoneNumber)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        certify_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
    }

    private val authTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Runs on every edit, so isAuthPass tracks the latest text; the error image and
            // message stay visible for any mismatch, including partial input.
            if (authNumber == s.toString()) {
                isAuthPass = true
                certify_phone_auth_img.visibility = View.GONE
                certify_phone_auth_msg.visibility = View.GONE
            } else {
                isAuthPass = false
                certify_phone_auth_img.visibility = View.VISIBLE
                certify_phone_auth_msg.visibility = View.VISIBLE
            }
        }

    }

    override fun onSMSSuccess(authNum: String, phoneNum: String) {
        Common.progressOff()
        isSendState = true

        certify_phone_auth_input.isFocusableInTouchMode = true
        certify_phone_auth_input.requestFocus()

        authNumber = authNum
        phoneNumber = phoneNum

        startAuthCountDown()

        certify_phone_auth_layout.visibility = View.VISIBLE
        certify_auth_send_btn.text = "확인"
    }

    override fun onSMSFailed(msg: String) {
        Common.progressOff()
        // The msg argument is not shown; isSendState stays false, so the next press sends again.
        Common.showToast(this@PhoneCertifyActivity, "인증번호 전송을 실패하였습니다")
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    private fun startAuthCountDown() {
        isRunTimer = true
        timer?.cancel()
        // 3-minute countdown, updated every second as m:ss
        timer = object : CountDownTimer(180000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 125000 ms left gives minute 2 and second 125 % 60 = 5, which is
                // padded to "2:05".
                val minute = (millisUntilFinished / 60000 % 60)
                val second = (millisUntilFinished / 1000 % 60)
                val timeStr = "$minute:${if(second < 10) "0$second" else "$second"}"
                certify_auth_count_down.text = timeStr
            }

            override fun onFinish() {
                certify_auth_count_down.text = "0:00"
                // Clearing the field fires authTextWatcher, which recomputes isAuthPass against
                // the cleared text. Setting isRunTimer to false makes the next button press take
                // the expiry branch.
                certify_phone_auth_input.setText("")
                isRunTimer = false
            }
        }
        timer?.start()
    }

}
