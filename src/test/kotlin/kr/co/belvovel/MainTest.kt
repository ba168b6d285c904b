/*
 * Tests MainActivity for a signed-in member. Tab text colours and icons follow the selected tab. A
 * second back press within two seconds leaves the app. Each tab fragment can be removed while its
 * request is still out. A companyNo extra or a dynamic link opens the store screen with that
 * company number.
 */
package kr.co.belvovel

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.material.tabs.TabLayout
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import kr.co.belvovel.ui.MainActivity
import kr.co.belvovel.ui.MyPageFragment
import kr.co.belvovel.ui.PushNoticeFragment
import kr.co.belvovel.ui.StoreDetailActivity
import kr.co.belvovel.ui.StoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setClass aims the given intent at MainActivity and keeps any extras already put on it.
     */
    private fun main(intent: Intent = Intent()) = launch<MainActivity>(intent.setClass(app, MainActivity::class.java))

    @Before
    fun server() = signIn("01000000001")

    private fun opensStore(intent: Intent, no: Int) {
        main(intent)
        val store = nextStarted()
        assertEquals(StoreDetailActivity::class.java.name, store.component!!.className)
        assertEquals(no, store.getIntExtra("companyNo", 0))
    }

    @Test
    fun tabsSwitchIconsAndColours() {
        val tabs = main().findViewById<TabLayout>(R.id.main_tab_layout)
        // Reads a tab's custom view as its text colour paired with the drawable resource its icon
        // was made from.
        fun look(i: Int) = tabs.getTabAt(i)!!.customView!!.let {
            it.findViewById<TextView>(R.id.tab_text).currentTextColor to shadowOf(it.findViewById<ImageView>(R.id.tab_logo).drawable).createdFromResId
        }
        val on = ContextCompat.getColor(app, R.color.colorPrimary)
        val off = ContextCompat.getColor(app, R.color.colorGray3)
        // At start tab 0 is selected, with the primary colour and pressed icon; the others are
        // gray with plain icons.
        assertEquals(listOf(on to R.drawable.bottom_tab_icon_01_press, off to R.drawable.bottom_tab_icon_02, off to R.drawable.bottom_tab_icon_03), (0..2).map(::look))
        tabs.getTabAt(1)!!.view.performClick()
        // After each click only the two tabs whose state changed are checked.
        assertEquals(listOf(off to R.drawable.bottom_tab_icon_01, on to R.drawable.bottom_tab_icon_02_press), (0..1).map(::look))
        tabs.getTabAt(2)!!.view.performClick()
        assertEquals(listOf(off to R.drawable.bottom_tab_icon_02, on to R.drawable.bottom_tab_icon_03_press), (1..2).map(::look))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = main()
        main.onBackPressed()
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", lastToast())
        assertFalse(main.isFinishing)
        // Sleeps past two seconds of real time, so this press counts as a first press again and
        // only shows the toast.
        Thread.sleep(2100) // the app reads the real clock
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // Pressed right after the previous one, within the two-second window, so the activity
        // finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun leavingTabsWhileTheyLoad() {
        // A bare FragmentActivity hosts each tab alone, with no MainActivity around it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ShadowChoreographer.setPaused(true) // no frames: nothing but the tabs' own tasks runs while the clock moves
        // each tab is left while its request is out (the store list is asked for after 1 s)
        for ((tab, wait) in listOf(MyPageFragment() to 0L, PushNoticeFragment() to 0L, StoreFragment() to 1L)) {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
            // idleFor runs the delayed store request on the looper before the fragment is removed.
            if (wait > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(wait))
            host.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        }
        fun answered(api: String) = ShadowLog.getLogsForTag("OkHttp").any { it.msg.matches(Regex("<-- 200 .*/api/(Member/)?$api .*")) }
        // Waits until all three requests have been answered, by which time every fragment that
        // sent one has already been removed.
        waitFor { answered("MyInfo") && answered("Notification") && answered("Store") }
        // The short sleep and the final idle let the answer callbacks posted to the main thread
        // run. The test passes only if none of them throws against a removed fragment.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun companyNoExtraOpensStore() = opensStore(Intent().putExtra("companyNo", 3), 3)

    @Test
    fun dynamicLinkOpensStore() {
        val intent = Intent()
        // Builds the intent extra that Firebase Dynamic Links reads. The link carries company
        // number 2, which opensStore then expects as the companyNo extra.
        SafeParcelableSerializer.serializeToIntentExtra(DynamicLinkData(null, "https://links.example?company/2", 0, 0, null, null),
            intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        opensStore(intent, 2)
    }
}
