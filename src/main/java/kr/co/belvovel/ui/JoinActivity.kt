/*
 * First sign-up step: it verifies a phone number by SMS code, gathers the terms agreements and
 * hands the number and marketing choice to Join2Activity. The send button does double duty. Before
 * a code is sent, it checks the number format and asks PhoneNumberData to send one. After
 * onSMSSuccess, it checks the timer, the typed code and the required agreement before moving on.
 * The returned code is kept in authNumber and compared with the input on every keystroke, while a
 * three-minute CountDownTimer limits how long it is accepted.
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
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import kr.co.belvovel.R
import kr.co.belvovel.custom.BaseActivity
import kr.co.belvovel.data.PhoneCertifyListener
import kr.co.belvovel.data.PhoneNumberData
import kr.co.belvovel.dialog.WebViewDialog
import kr.co.belvovel.utils.Common

class JoinActivity : BaseActivity(), View.OnClickListener, PhoneCertifyListener {

    /**
     * Only one countdown runs at a time; it is replaced on each successful send and cancelled in
     * onDestroy.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set only by onSMSSuccess, it switches the send button from requesting a code to going to the
     * next step.
     */
    private var isSendState = false
    /**
     * The number as returned with the SMS success callback, not re-read from the input field.
     */
    private var phoneNumber = ""
    private var authNumber = ""
    private var isAuthPass = false
    /**
     * True from each successful send until the countdown finishes.
     */
    private var isRunTimer = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setLayout() {
    }

    override fun setListener() {
        findViewById<Button>(R.id.join_auth_send_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.join_phone_auth_resend).setOnClickListener(this)
        findViewById<EditText>(R.id.join_phone_auth_input).addTextChangedListener(authTextWatcher)
        findViewById<CheckBox>(R.id.join_agree_all_check).setOnClickListener(this)
        findViewById<CheckBox>(R.id.join_agree_check1).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<CheckBox>(R.id.join_agree_check2).setOnCheckedChangeListener(onCheckedChangeListener)
        findViewById<EditText>(R.id.join_phone_number_input).addTextChangedListener(PhoneNumberFormattingTextWatcher())
        findViewById<TextView>(R.id.policy_privacy).setOnClickListener(this)
        findViewById<TextView>(R.id.policy_service).setOnClickListener(this)
        findViewById<TextView>(R.id.policy_marketing).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.join_auth_send_btn -> mobileAuthSendClick()
            // Resend re-reads the number field and requests a new code, and its success path is
            // the same onSMSSuccess, which restarts the countdown.
            R.id.join_phone_auth_resend -> {
                Common.progressOn(this)
                val data = PhoneNumberData()
                data.apiMobileNoPOST(findViewById<EditText>(R.id.join_phone_number_input).text.toString(), this)
            }
            // The all box sets both agreements. Their change listener then recomputes the all box
            // to this same value, and because the all box uses a click listener rather than a
            // checked-change listener, this does not loop.
            R.id.join_agree_all_check -> {
                if(findViewById<CheckBox>(R.id.join_agree_all_check).isChecked) {
                    findViewById<CheckBox>(R.id.join_agree_check1).isChecked = true
                    findViewById<CheckBox>(R.id.join_agree_check2).isChecked = true
                } else {
                    findViewById<CheckBox>(R.id.join_agree_check1).isChecked = false
                    findViewById<CheckBox>(R.id.join_agree_check2).isChecked = false
                }
            }
            R.id.policy_privacy -> webViewDialog("policyPrivacy.html")
            R.id.policy_service -> webViewDialog("policyService.html")
            R.id.policy_marketing -> webViewDialog("marketing.html")
        }
    }

    private fun webViewDialog(url: String) {
        WebViewDialog.Builder(this).setUrl("http://policy.example/${url}").build().show()
    }

    // First press sends the SMS code; once sent, the button moves on to the next step
    private fun mobileAuthSendClick() {
        if(!isSendState) {
            val phone = findViewById<EditText>(R.id.join_phone_number_input).text.toString()
            if(Common.phoneCheckPattern(phone)){
                findViewById<EditText>(R.id.join_phone_auth_input).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.join_phone_auth_input).requestFocus()
                Common.progressOn(this)
                val data = PhoneNumberData()
                data.apiMobileNoPOST(phone, this)
            } else {
                Common.showToast(this, "휴대전화 번호 형식이 아닙니다.")
            }
        } else {
            // Once a code is sent, the checks run in this order: timer still running, code
            // matched, required terms box checked. The marketing box is optional and is passed
            // along as a flag.
            if(!isRunTimer) {
                Common.showToast(this, "인증 시간이 초과하였습니다")
            } else if(!isAuthPass) {
                Common.showToast(this, "인증번호를 정확히 입력하세요")
            } else if(!findViewById<CheckBox>(R.id.join_agree_check1).isChecked) {
                Common.showToast(this, "이용약관에 동의하세요")
            } else {
                val intent = Intent(this, Join2Activity::class.java)
                // Dashes are removed, so 010-1234-5678 is passed on as 01012345678.
                intent.putExtra("phone",phoneNumber.replace("-", ""))
                intent.putExtra("marketing",findViewById<CheckBox>(R.id.join_agree_check2).isChecked)
                startActivity(intent)
            }
        }
    }

    private fun startAuthCountDown() {
        isRunTimer = true
        // Cancelling first keeps a resend from leaving two timers updating the same label.
        timer?.cancel()
        // Three minutes (180000 ms), ticking once per second.
        timer = object : CountDownTimer(1000 * 60 * 3, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val mill = millisUntilFinished / 1000
                // Formats the remaining seconds as m:ss; for example, 125000 ms left gives mill
                // 125, shown as 2:05.
                val s = "${(mill / 60) % 60}:${if (mill % 60 < 10) "0${mill % 60}" else "${mill % 60}"}"
                findViewById<TextView>(R.id.join_auth_count_down).text = s
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.join_auth_count_down).text = "0:00"
                // Clearing the input fires the text watcher again, and the cleared isRunTimer
                // makes the next-step press report a timeout.
                findViewById<EditText>(R.id.join_phone_auth_input).setText("")
                isRunTimer = false
            }
        }
        timer?.start()
    }


    private val authTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            // The whole current text is compared with the received code on every change, so a
            // partial entry or an extra character clears isAuthPass and shows the mismatch hint.
            if(authNumber == p0.toString()) {
                isAuthPass = true
                findViewById<ImageView>(R.id.join_phone_auth_img).visibility = View.GONE
                findViewById<TextView>(R.id.join_phone_auth_msg).visibility = View.GONE
            } else {
                isAuthPass = false
                findViewById<ImageView>(R.id.join_phone_auth_img).visibility = View.VISIBLE
                findViewById<TextView>(R.id.join_phone_auth_msg).visibility = View.VISIBLE
            }
        }

        override fun afterTextChanged(p0: Editable) {}
    }

    // Keeps the "agree all" box in sync with the individual agreements
    private val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(p0: CompoundButton, p1: Boolean) {
            // Checked only when both agreements are checked, so unchecking either one clears it.
            findViewById<CheckBox>(R.id.join_agree_all_check).isChecked = findViewById<CheckBox>(R.id.join_agree_check1).isChecked
                    && findViewById<CheckBox>(R.id.join_agree_check2).isChecked
        }
    }

    /**
     * PhoneNumberData calls this for both the first send and a resend. Each call stores the new
     * code, restarts the timer and relabels the send button for the next step.
     */
    override fun onSMSSuccess(authNum: String, phoneNum: String) {
        phoneNumber = phoneNum
        authNumber = authNum
        isSendState = true
        startAuthCountDown()
        findViewById<LinearLayout>(R.id.join_phone_auth_layout).visibility = View.VISIBLE
        findViewById<Button>(R.id.join_auth_send_btn).text = "다음"
        Common.progressOff()
    }

    override fun onSMSFailed(msg: String) {
        Common.showToast(this, "인증번호 전송을 실패하였습니다")
        Common.progressOff()
    }

    /**
     * Cancelling stops ticks from writing to the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    override fun setBindData(data: Any) {
    }

    override fun getLayoutId(): Int = R.layout.activity_join

}
