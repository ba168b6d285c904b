/*
 * Robolectric tests of the splash screen, started from the app's launch intent. Splash asks the
 * server for the app version, then either routes to intro selection or the main screen, or shows
 * an update dialog. server() starts the server before each test, and updateDialog launches splash
 * and waits for a new update dialog. Routing is checked through nextStarted and through whether
 * splash is finishing.
 */
package kr.co.belvovel

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import kr.co.belvovel.dialog.TwoBtnDialog
import kr.co.belvovel.ui.IntroSelectActivity
import kr.co.belvovel.ui.MainActivity
import kr.co.belvovel.ui.SplashActivity
import kr.co.belvovel.utils.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so the version request made at every launch has a server to reach.
     */
    @Before
    fun server() = StubServer.start()

    /**
     * The launcher intent resolves to the splash activity, which is why it can be launched as
     * SplashActivity below.
     */
    private fun splash(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Test
    fun introSeenThenMember() {
        // Marks the intro as already seen. With no member signed in yet, splash goes to intro
        // selection and finishes itself.
        SharedPreference.setIsShowIntro(app)
        val first = launch<Activity>(splash())
        assertEquals(IntroSelectActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(first.isFinishing)
        signIn("01000000009")
        // Once a member is signed in, splash goes to the main screen and passes companyNo on,
        // turning the string extra into an int.
        launch<Activity>(splash().putExtra("companyNo", "2"))
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(2, main.getIntExtra("companyNo", 0))
    }

    @Test
    fun failedVersionRequestSaysSoAndCloses() {
        val s = launch<SplashActivity>(splash())
        // Calls the failure callback directly rather than making the request fail.
        s.getVersionFailed("버전 정보 실패")
        assertEquals("버전 정보 실패", lastToast())
        assertTrue(s.isFinishing)
    }

    private fun updateDialog(): Pair<Activity, Dialog> {
        // Remembers the current latest dialog, so a dialog left from an earlier launch in the same
        // test is not taken for the new one.
        val old = ShadowDialog.getLatestDialog()
        val s = launch<Activity>(splash())
        waitFor { ShadowDialog.getLatestDialog().let { it is TwoBtnDialog && it != old && it.isShowing } }
        return s to ShadowDialog.getLatestDialog()
    }

    @Test
    fun newerVersionAsksToUpdate() {
        // Lowering the installed version to 0.9 makes the server's version count as newer, so the
        // update dialog appears.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        val (s, d) = updateDialog()
        assertTrue(visibleTexts(d.window!!.decorView).contains("업데이트 안내"))
        d.findViewById<View>(R.id.dialog_two_btn_ok).performClick()
        val market = nextStarted()
        // Confirming opens the market page for this package and finishes splash.
        assertEquals(Intent.ACTION_VIEW to "market://details?id=kr.co.belvovel", market.action to market.dataString)
        assertTrue(s.isFinishing)
        val (s2, d2) = updateDialog()
        // Cancelling also finishes splash, but it starts nothing, as the last assertion checks.
        d2.findViewById<View>(R.id.dialog_two_btn_cancel).performClick()
        assertTrue(s2.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
