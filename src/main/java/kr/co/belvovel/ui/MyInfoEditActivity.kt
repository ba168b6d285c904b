/*
 * Shows the member's name, phone and birth date, taken from the launching intent's extras, and
 * lets the user change each one, log out or leave. Every edit path (name dialog, birth date
 * picker, phone certification result) sends all three fields to
 * MemberInfoEditData.apiMemberInfoEdit, reading the fields it does not change from the current
 * TextViews, and then shows the progress indicator. The activity is the listener for these
 * requests: onInfoEditSuccess/onInfoEditFailed end the edit, onTokenSuccess/onTokenFailed end a
 * logout, and onLeaveSuccess ends a leave. A successful logout or leave clears the stored login
 * and the global auth state, then restarts from IntroActivity.
 */
package kr.co.belvovel.ui

import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import kr.co.belvovel.R
import kr.co.belvovel.data.FcmTokenData
import kr.co.belvovel.data.MemberInfoEditData
import kr.co.belvovel.data.MemberInfoEditListener
import kr.co.belvovel.data.MemberLeaveData
import kr.co.belvovel.dialog.DatePickerDialog
import kr.co.belvovel.dialog.InputTextDialog
import kr.co.belvovel.dialog.OneBtnDialog
import kr.co.belvovel.dialog.TwoBtnDialog
import kr.co.belvovel.utils.Common
import kr.co.belvovel.utils.GlobalApplication
import kr.co.belvovel.utils.SharedPreference

class MyInfoEditActivity : AppCompatActivity(), View.OnClickListener,
    MemberInfoEditListener, MemberLeaveData.MemberLeaveListener, FcmTokenData.FcmTokenListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_info_edit)

        val name = findViewById<TextView>(R.id.my_info_edit_name)
        name.text = intent.getStringExtra("name")
        val phone = findViewById<TextView>(R.id.my_info_edit_phone)
        // Formats the raw number for the device's country; this displayed, formatted text is what
        // later edit requests send as the phone value.
        phone.text = PhoneNumberUtils.formatNumber(intent.getStringExtra("phone"), Locale.getDefault().country)
        val birth = findViewById<TextView>(R.id.my_info_edit_birth)
        // A missing "birth" extra (a member who gave none) becomes "" before Common.dateToBirth sees it.
        birth.text = Common.dateToBirth(intent.getStringExtra("birth").orEmpty())

        // Reformats the phone field whenever its text changes, including when onInfoEditSuccess
        // writes a new number into it.
        findViewById<TextView>(R.id.my_info_edit_phone).addTextChangedListener(PhoneNumberFormattingTextWatcher())

        findViewById<TextView>(R.id.my_info_edit_name).setOnClickListener(this)
        findViewById<TextView>(R.id.my_info_edit_birth).setOnClickListener(this)
        findViewById<TextView>(R.id.my_info_edit_leave).setOnClickListener(this)
        findViewById<TextView>(R.id.my_info_edit_logout).setOnClickListener(this)
        findViewById<ImageView>(R.id.my_info_edit_back).setOnClickListener(this)
        findViewById<TextView>(R.id.my_info_edit_phone).setOnClickListener(this)
    }

    /**
     * Always reports RESULT_OK, including from the back icon, so a caller that refreshes on
     * RESULT_OK reloads after every visit.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.my_info_edit_back -> {
                onBackPressed()
            }
            R.id.my_info_edit_name -> {
                InputTextDialog.Builder(this)
                    .setInputTextListener(object : InputTextDialog.InputTextListener {
                        override fun onText(text: String?) {
                            val memberInfoEdit = MemberInfoEditData()
                            // Sends the dialog's text as the new name; a null text becomes the
                            // string "null" through toString().
                            memberInfoEdit.apiMemberInfoEdit(
                                this@MyInfoEditActivity,
                                text.toString(),
                                findViewById<TextView>(R.id.my_info_edit_phone).text.toString(),
                                findViewById<TextView>(R.id.my_info_edit_birth).text.toString()
                            )
                            // Progress is turned off only in onInfoEditSuccess or
                            // onInfoEditFailed.
                            Common.progressOn(this@MyInfoEditActivity)
                        }
                    }).build().show()
            }
            R.id.my_info_edit_phone -> {
                // Request code 111 is the one onActivityResult matches to apply the certified
                // number.
                startActivityForResult(Intent(this, PhoneCertifyActivity::class.java), 111)
            }
            R.id.my_info_edit_birth -> {
                DatePickerDialog.Builder(this)
                    .setDatePickerListener(object : DatePickerDialog.DatePickerListener {
                        override fun onDatePick(text: String?) {
                            val memberInfoEdit = MemberInfoEditData()
                            // Sends the picked date as the birth value with the currently
                            // displayed name and phone.
                            memberInfoEdit.apiMemberInfoEdit(
                                this@MyInfoEditActivity,
                                findViewById<TextView>(R.id.my_info_edit_name).text.toString(),
                                findViewById<TextView>(R.id.my_info_edit_phone).text.toString(),
                                text.toString()
                            )
                            Common.progressOn(this@MyInfoEditActivity)
                        }
                    }).build().show()
            }
            R.id.my_info_edit_leave -> {
                TwoBtnDialog.Builder(this)
                    .setTitle(getString(R.string.member_leave))
                    .setMessage(getString(R.string.member_leave_msg))
                    .setRightTextValue("아니오")
                    .setLeftTextValue("네")
                    .setLeftOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val memberLeave = MemberLeaveData()
                            // The outcome arrives in onLeaveSuccess or onLeaveFailed.
                            memberLeave.apiMemberLeavePOST(this@MyInfoEditActivity)
                        }
                    }).build().show()
            }
            R.id.my_info_edit_logout -> {
                TwoBtnDialog.Builder(this)
                    .setTitle(getString(R.string.member_logout))
                    .setMessage(getString(R.string.member_logout_msg))
                    .setRightTextValue("아니오")
                    .setLeftTextValue("네")
                    .setLeftOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Reset the push token; the login state is cleared in onTokenSuccess
                            val pushOff = FcmTokenData()
                            pushOff.apiFcmTokenPUT("none", this@MyInfoEditActivity)
                        }
                    }).build().show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other results are ignored; a missing "phone" extra would be sent as the
        // string "null".
        if (requestCode == 111 && resultCode == RESULT_OK) {
            val phone = data?.getStringExtra("phone")
            val memberInfoEdit = MemberInfoEditData()
            memberInfoEdit.apiMemberInfoEdit(
                this,
                findViewById<TextView>(R.id.my_info_edit_name).text.toString(),
                phone.toString(),
                findViewById<TextView>(R.id.my_info_edit_birth).text.toString()
            )
            Common.progressOn(this)
        }
    }

    /**
     * Writes the values passed back by the edit request straight into the fields, so later edits
     * send these values as their unchanged fields.
     */
    override fun onInfoEditSuccess(name: String, phone: String, birth: String) {
        findViewById<TextView>(R.id.my_info_edit_name).text = name
        findViewById<TextView>(R.id.my_info_edit_phone).text = phone
        findViewById<TextView>(R.id.my_info_edit_birth).text = birth
        Common.progressOff()
        Common.showToast(this, "수정 완료 되었습니다.")
    }

    override fun onInfoEditFailed(code: String, msg: String) {
        // A 409 shows the server's own message with its double quotes stripped; every other code
        // gets a fixed failure message.
        if (code == "409") {
            Common.showToast(this, msg.replace("\"",""))
        } else {
            Common.showToast(this, "정보 수정을 실패하였습니다.")
        }
        Common.progressOff()
    }

    override fun onTokenSuccess() {
        Common.progressOff()
        // Clears the stored login and resets the in-memory auth string and member number so no
        // part of the app keeps the old session.
        SharedPreference.clearLoginInfo(this)
        GlobalApplication.INSTANCE.authStr = ""
        GlobalApplication.INSTANCE.memNo = 0
        startActivity(Intent(this, IntroActivity::class.java))
        // Closes every activity in this task so Back cannot return to the logged-in screens after
        // IntroActivity opens.
        finishAffinity()
    }

    override fun onTokenFailed(msg: String) {
        Common.progressOff()
        Common.showToast(this, "로그아웃 실패하였습니다.")
    }

    override fun onLeaveSuccess() {
        // Session data is cleared only when the user taps the dialog's button, not when the leave
        // request succeeds.
        OneBtnDialog.Builder(this)
            .setTitle(getString(R.string.member_leave))
            .setMessage(getString(R.string.member_leave_msg_complete))
            .setRightOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SharedPreference.clearLoginInfo(this@MyInfoEditActivity)
                    GlobalApplication.INSTANCE.authStr = ""
                    GlobalApplication.INSTANCE.memNo = 0
                    startActivity(Intent(this@MyInfoEditActivity, IntroActivity::class.java))
                    finishAffinity()
                }
            }).build().show()
    }

    override fun onLeaveFailed(msg: String) {
    }
}
