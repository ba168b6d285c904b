/*
 * Checks the intro flow. Pressing start on IntroActivity sets the shown-intro flag in
 * SharedPreference, finishes the intro and opens IntroSelectActivity. On that screen, the login
 * and join buttons each start their own screen.
 */
package kr.co.belvovel

import android.view.View
import kr.co.belvovel.ui.IntroActivity
import kr.co.belvovel.ui.IntroSelectActivity
import kr.co.belvovel.ui.JoinActivity
import kr.co.belvovel.ui.LoginActivity
import kr.co.belvovel.utils.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    @Test
    fun startThenLoginOrJoin() {
        val app = RuntimeEnvironment.getApplication()
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // A fresh test app starts with the flag unset; only the start button sets it.
        assertFalse(SharedPreference.getIsShowIntro(app))
        intro.findViewById<View>(R.id.intro_start_btn).performClick()
        assertTrue(SharedPreference.getIsShowIntro(app))
        assertTrue(intro.isFinishing)
        val select = next<IntroSelectActivity>()
        select.findViewById<View>(R.id.intro_login_btn).performClick()
        // The select screen stays open after a start, so both buttons can be tapped in turn and
        // each started intent checked.
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        select.findViewById<View>(R.id.intro_join_btn).performClick()
        assertEquals(JoinActivity::class.java.name, nextStarted().component!!.className)
    }
}
