/*
 * Exercises sign-up against StubServer: phone entry with its SMS code, the terms checkboxes and
 * policy pages, and the second step with name and birth date. The helpers build on each other in
 * the order a new member moves through the screens. join opens JoinActivity from the select
 * screen, and verified requests a code and types it in. step2 then agrees to every term, moves on
 * to Join2Activity and enters a name. The tests cover a completed join checked through the member
 * API, a malformed or refused number, an expired code and a number already in use.
 */
package kr.co.belvovel

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import kr.co.belvovel.model.MemberInfo
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.ui.IntroSelectActivity
import kr.co.belvovel.ui.Join2Activity
import kr.co.belvovel.ui.JoinActivity
import kr.co.belvovel.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JoinTest {
    /**
     * Starts the stub server before each test, so every helper's requests get an answer.
     */
    @Before
    fun server() = StubServer.start()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.box(id: Int) = findViewById<CheckBox>(id).isChecked

    private fun join(): JoinActivity {
        Robolectric.buildActivity(IntroSelectActivity::class.java).setup().get().click(R.id.intro_join_btn)
        return next()
    }

    private fun verified(phone: String): JoinActivity {
        val j = join()
        // StubServer.sms and StubServer.code are used with the digits alone, so the dashes are
        // stripped first.
        val digits = phone.replace("-", "")
        // Removes any code left for this number before a new one is requested.
        StubServer.sms.remove(digits)
        j.type(R.id.join_phone_number_input, phone)
        j.click(R.id.join_auth_send_btn)
        // The code field appears only once the send has been answered, so the code is typed after
        // it shows.
        waitFor { j.findViewById<View>(R.id.join_phone_auth_layout).isShown }
        j.type(R.id.join_phone_auth_input, StubServer.code(digits))
        return j
    }

    private fun step2(phone: String, name: String): Join2Activity {
        val j = verified(phone)
        j.click(R.id.join_agree_all_check)
        // With a code entered and the terms agreed, the same send button now submits the
        // verification and opens step 2.
        j.click(R.id.join_auth_send_btn)
        return next<Join2Activity>().apply { type(R.id.join_name_text, name) }
    }

    @Test
    fun newMemberJoinsAndLogsIn() {
        val j2 = step2("010-0000-0002", "이가상")
        j2.click(R.id.join_birth_text)
        val picker = ShadowDialog.getLatestDialog()
        // DatePicker months count from 0, so month 4 is May and the field reads 1995.05.20.
        picker.findViewById<DatePicker>(R.id.dialog_date_picker).updateDate(1995, 4, 20)
        picker.findViewById<View>(R.id.dialog_date_picker_btn_ok).performClick()
        assertEquals("1995.05.20", j2.findViewById<TextView>(R.id.join_birth_text).text.toString())
        j2.click(R.id.join_complete_btn)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // The member API returns the name, the birth without dots and the phone without dashes.
        assertEquals(MemberInfo("이가상", "19950520", "01000000002"), RetrofitSender.apiService.apiMemberInfoGET().execute().body())
    }

    @Test
    fun termsBoxesAndPolicyPages() {
        val j = verified("010-0000-0051")
        j.click(R.id.join_agree_all_check)
        // The all box ticks both terms. Unticking one term clears the all box, and a send is then
        // refused with the terms toast.
        assertTrue(j.box(R.id.join_agree_check1) && j.box(R.id.join_agree_check2))
        j.click(R.id.join_agree_check1)
        assertFalse(j.box(R.id.join_agree_all_check))
        j.click(R.id.join_auth_send_btn)
        assertEquals("이용약관에 동의하세요", lastToast())
        j.click(R.id.join_agree_check1)
        // Ticking that term again ticks the all box, and unticking the all box clears both terms.
        assertTrue(j.box(R.id.join_agree_all_check))
        j.click(R.id.join_agree_all_check)
        assertFalse(j.box(R.id.join_agree_check1) || j.box(R.id.join_agree_check2))
        for ((id, page) in listOf(R.id.policy_privacy to "policyPrivacy.html", R.id.policy_service to "policyService.html",
                R.id.policy_marketing to "marketing.html")) {
            j.click(id)
            val web = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.dialog_web_view)
            // Each policy link opens a dialog with a WebView; only the page name at the end of the
            // loaded URL is checked.
            assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/$page"))
        }
        // Advances the main looper three minutes past the code's request, so the next send reports
        // the code as expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        j.click(R.id.join_auth_send_btn)
        assertEquals("인증 시간이 초과하였습니다", lastToast())
    }

    @Test
    fun badOrRefusedNumber() {
        val j = join()
        // Five digits in the middle group fail the local format check, which answers at once with
        // a toast.
        j.type(R.id.join_phone_number_input, "010-00000-000")
        j.click(R.id.join_auth_send_btn)
        assertEquals("휴대전화 번호 형식이 아닙니다.", lastToast())
        j.type(R.id.join_phone_number_input, "020-0000-0000")
        j.click(R.id.join_auth_send_btn)
        // 020 passes the format check, but the send fails after the server answers. The progress
        // dialog must then be closed and the code field stay hidden.
        waitFor { lastToast() == "인증번호 전송을 실패하였습니다" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(j.findViewById<View>(R.id.join_phone_auth_layout).isShown)
    }

    @Test
    fun numberInUse() {
        // The number 0009 already belongs to a member (LoginTest logs in with it), so completing
        // the join ends in the in-use toast and starts no screen.
        step2("010-0000-0009", "김가상").click(R.id.join_complete_btn)
        waitFor { lastToast() == "사용중인 전화번호입니다" }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
