package kr.co.belvovel

import android.app.Activity
import kr.co.belvovel.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start as Android runs it; also the README's start command, which prints the screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun splashHandsOnToIntro() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        val splash = launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(SplashActivity::class.java, splash.javaClass)
        val screen = next<Activity>()
        println("Screen: ${screen.javaClass.simpleName}\n" + visibleTexts(screen.window.decorView).joinToString("\n") { "  $it" })
        assertEquals("kr.co.belvovel.ui.IntroActivity", screen.javaClass.name)
    }
}
