/*
 * Tests the member info edit screen and the phone certify screen against StubServer. edit joins a
 * member through the API, signs in, hosts MyPageFragment, waits for its phone text and opens the
 * edit screen from there. changePhone launches the certify screen from the edit screen's own start
 * request, so that request can carry certify's result back. The tests cover name, birth and phone
 * edits checked through the member API, and refusal of a number already in use. They also cover
 * certify's format, wrong-code and expiry errors, and logout and leave clearing the stored
 * credentials.
 */
package kr.co.belvovel

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import kr.co.belvovel.dialog.OneBtnDialog
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.ui.IntroActivity
import kr.co.belvovel.ui.MyInfoEditActivity
import kr.co.belvovel.ui.MyPageFragment
import kr.co.belvovel.ui.PhoneCertifyActivity
import kr.co.belvovel.utils.GlobalApplication
import kr.co.belvovel.utils.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyInfoEditTest {
    /** The edit screen as my page opens it, for a member who joined with a birth. */
    private fun edit(number: String): MyInfoEditActivity {
        StubServer.start()
        // Joins through the API first, so the member exists with birth 20010203 before signing in.
        RetrofitSender.apiService.apiMemberJoinPOST(number, "", "20010203", "Y", "N", "P").execute()
        signIn(number)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyPageFragment()).commitNow()
        // Waits for the fragment's info request to fill the phone text before opening the edit
        // screen.
        waitFor { host.findViewById<TextView>(R.id.my_page_phone).text.isNotEmpty() }
        host.findViewById<View>(R.id.my_page_info_edit).performClick()
        return next()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)
    private fun me() = RetrofitSender.apiService.apiMemberInfoGET().execute().body()!!

    private fun requestCode(certify: PhoneCertifyActivity, number: String) {
        certify.findViewById<EditText>(R.id.certify_phone_number_input).setText(number)
        certify.findViewById<View>(R.id.certify_auth_send_btn).performClick()
        waitFor { certify.findViewById<View>(R.id.certify_phone_auth_layout).isShown }
    }

    /** Changes the phone through the certify screen, handing its result back as Android would. */
    private fun changePhone(edit: MyInfoEditActivity, number: String) {
        edit.findViewById<View>(R.id.my_info_edit_phone).performClick()
        val request = nextStarted()
        // The captured start request is launched by hand, so the same intent can later carry
        // certify's result back.
        val certify = launch<PhoneCertifyActivity>(request)
        requestCode(certify, number)
        val digits = number.replace("-", "")
        certify.findViewById<EditText>(R.id.certify_phone_auth_input).setText(StubServer.code(digits))
        StubServer.sms.remove(digits)
        certify.findViewById<View>(R.id.certify_auth_send_btn).performClick()
        // A correct code finishes certify at once, leaving its result code and intent to be read.
        assertEquals(true, certify.isFinishing)
        shadowOf(edit).receiveResult(request, shadowOf(certify).resultCode, shadowOf(certify).resultIntent)
    }

    @Test
    fun editsNamePhoneAndBirth() {
        val edit = edit("01000000072")
        edit.findViewById<View>(R.id.my_info_edit_name).performClick()
        (dialog(R.id.dialog_inputtext_edittext) as EditText).setText("박테스트")
        dialog(R.id.dialog_input_text_ok).performClick()
        waitFor { edit.text(R.id.my_info_edit_name) == "박테스트" }
        edit.findViewById<View>(R.id.my_info_edit_birth).performClick()
        (dialog(R.id.dialog_date_picker) as DatePicker).updateDate(1995, 4, 17)
        dialog(R.id.dialog_date_picker_btn_ok).performClick()
        waitFor { edit.text(R.id.my_info_edit_birth) == "1995.05.17" }
        changePhone(edit, "010-0000-0073")
        waitFor { edit.text(R.id.my_info_edit_phone).replace("-", "") == "01000000073" }
        // The server holds all three edits: the name, the phone without dashes and the birth
        // without dots.
        me().run { assertEquals(listOf("박테스트", "01000000073", "19950517"), listOf(name, mobileNo, birth)) }
        // 0009 already belongs to another member. Certify still passes, but the edit screen's
        // update is refused and the stored phone stays 0073.
        changePhone(edit, "010-0000-0009")
        waitFor { lastToast() == "이미 사용중인 휴대폰 번호입니다." }
        assertEquals("01000000073", me().mobileNo)
    }

    @Test
    fun certifyRejectsBadNumberWrongAndExpiredCode() {
        StubServer.start()
        val certify = Robolectric.buildActivity(PhoneCertifyActivity::class.java).setup().get()
        val send = certify.findViewById<View>(R.id.certify_auth_send_btn)
        val input = certify.findViewById<EditText>(R.id.certify_phone_auth_input)
        // 010-000 is too short for the format check, so the send only shows the format toast.
        certify.findViewById<EditText>(R.id.certify_phone_number_input).setText("010-000")
        send.performClick()
        assertEquals("휴대전화 번호 형식이 아닙니다.", lastToast())
        requestCode(certify, "010-0000-0074")
        val code = StubServer.code("01000000074")
        // Picks a code that cannot equal the real one.
        input.setText(if (code == "000000") "111111" else "000000")
        assertEquals(View.VISIBLE, certify.findViewById<View>(R.id.certify_phone_auth_msg).visibility)
        send.performClick()
        assertEquals("인증번호를 정확히 입력하세요", lastToast())
        input.setText(code)
        // Three minutes of looper time expire the code; the screen then reports the timeout and
        // stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        send.performClick()
        assertEquals("인증 시간이 초과하였습니다", lastToast())
        assertEquals(false, certify.isFinishing)
        // the next press asks for a new code, which passes
        StubServer.sms.remove("01000000074")
        send.performClick()
        // The button text returning to 확인 shows that a new code was issued and the field is
        // waiting for it.
        waitFor { (send as TextView).text == "확인" }
        input.setText(StubServer.code("01000000074"))
        send.performClick()
        assertEquals(true, certify.isFinishing)
    }

    @Test
    fun logoutThenLeave() {
        val app = GlobalApplication.INSTANCE
        // Runs logout first, then leave. Each pass calls edit, which joins and signs in the same
        // number again, so both passes start signed in.
        for (leave in listOf(false, true)) {
            val edit = edit("01000000075")
            edit.findViewById<View>(if (leave) R.id.my_info_edit_leave else R.id.my_info_edit_logout).performClick()
            // In both confirmations, pressing dialog_two_btn_cancel goes ahead with the action.
            // Leaving then shows a OneBtnDialog, which must be closed before the intro starts.
            dialog(R.id.dialog_two_btn_cancel).performClick()
            if (leave) {
                waitFor { ShadowDialog.getLatestDialog() is OneBtnDialog }
                dialog(R.id.dialog_one_btn_ok).performClick()
            }
            assertEquals(IntroActivity::class.java.name, nextStarted().component!!.className)
            assertEquals(true, edit.isFinishing)
            // The auth string and member number are reset to empty and 0, both in memory and in
            // preferences.
            assertEquals(listOf("", 0, "", 0), listOf(app.authStr, app.memNo, SharedPreference.getAuthStrPref(app), SharedPreference.getMemNoPref(app)))
        }
        // At least one of the two exits sent the FCM token update with the value none.
        assertTrue(ShadowLog.getLogsForTag("OkHttp").any { it.msg.matches(Regex("<-- 200 .*/fcmToken\\?fcmToken=none .*")) })
        // A login with the number that left is answered with 400, so leave removed the member on
        // the server.
        assertEquals(400, RetrofitSender.apiService.apiMemberLogin("password", "01000000075", "BelvoVel", 4515, "P").execute().code())
    }
}
