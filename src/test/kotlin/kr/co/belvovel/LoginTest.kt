/*
 * Tests SMS login against StubServer. requestCode opens LoginActivity from the select screen,
 * clears any old code for the number, types the number and taps send one or more times. It then
 * waits for the code field to show. The tests then enter a right code, a wrong code, a late code,
 * or a code for a number with no member.
 */
package kr.co.belvovel

import android.view.View
import android.widget.Button
import android.widget.EditText
import kr.co.belvovel.ui.IntroSelectActivity
import kr.co.belvovel.ui.LoginActivity
import kr.co.belvovel.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun server() = StubServer.start()

    private fun requestCode(number: String, taps: Int = 1): LoginActivity {
        val select = Robolectric.buildActivity(IntroSelectActivity::class.java).setup().get()
        select.findViewById<View>(R.id.intro_login_btn).performClick()
        val login = next<LoginActivity>()
        StubServer.sms.remove(number.replace("-", ""))
        login.findViewById<EditText>(R.id.login_phone_number_input).setText(number)
        // With taps above 1, the send is pressed again before the first answer returns.
        repeat(taps) { login.findViewById<Button>(R.id.login_auth_send_btn).performClick() }
        waitFor { login.findViewById<View>(R.id.login_phone_auth_layout).isShown }
        return login
    }

    @Test
    fun memberLogsInWithTheSmsCode() {
        val login = requestCode("010-0000-0009")
        login.findViewById<EditText>(R.id.login_phone_auth_input).setText(StubServer.code("01000000009"))
        // With the correct code typed, the error message under the field stays hidden.
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_phone_auth_msg).visibility)
        login.findViewById<Button>(R.id.login_auth_send_btn).performClick()
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
    }

    @Test
    fun wrongExpiredAndUnknown() {
        // a second tap before the answer: each spinner is closed again
        val login = requestCode("010-0000-0009", taps = 2)
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
        val code = StubServer.code("01000000009")
        // Picks a code that cannot match the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        login.findViewById<EditText>(R.id.login_phone_auth_input).setText("000000".takeIf { it != code } ?: "111111")
        // The error message shows as soon as a wrong code is typed, before any tap.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.login_phone_auth_msg).visibility)
        login.findViewById<Button>(R.id.login_auth_send_btn).performClick()
        assertEquals("인증번호를 정확히 입력하세요", lastToast())
        login.findViewById<EditText>(R.id.login_phone_auth_input).setText(code)
        // Three minutes of looper time expire the code, so even the correct code is then refused
        // with the timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        login.findViewById<Button>(R.id.login_auth_send_btn).performClick()
        assertEquals("인증 시간이 초과하였습니다", lastToast())

        val unknown = requestCode("010-0000-0077")
        unknown.findViewById<EditText>(R.id.login_phone_auth_input).setText(StubServer.code("01000000077"))
        unknown.findViewById<Button>(R.id.login_auth_send_btn).performClick()
        // 0077 gets an SMS code but has no member, so login fails only after the server answers;
        // hence the wait for the toast.
        waitFor { lastToast() == "회원정보가 없습니다." }
    }
}
