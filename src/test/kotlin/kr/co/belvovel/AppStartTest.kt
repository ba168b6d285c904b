package kr.co.belvovel

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start as Android runs it; also the README's start command, which prints the screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun splashHandsOnToIntro() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals("kr.co.belvovel.ui.SplashActivity", splash.javaClass.name)
        var next: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val screen = launch(next!!)
        println("Screen: ${screen.javaClass.simpleName}\n" + visibleTexts(screen).joinToString("\n") { "  $it" })
        assertEquals("kr.co.belvovel.ui.IntroActivity", screen.javaClass.name)
    }
}

@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
