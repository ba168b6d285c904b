/*
 * Robolectric tests for the notice list on the main screen's second tab. main signs a member in,
 * launches MainActivity and clicks tab 1. Each test then waits for the list that the server fills.
 * Rows show a type label with a matching icon, and clicking a row starts the store screen with
 * that notice's company number.
 */
package kr.co.belvovel

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kr.co.belvovel.ui.MainActivity
import kr.co.belvovel.ui.StoreDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoticesTest {
    private fun main(number: String): MainActivity {
        signIn(number)
        return launch<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).apply {
            // Clicking the tab's view goes through the TabLayout's own click handling rather than
            // selecting the tab in code.
            findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.view.performClick()
        }
    }

    @Test
    fun noticesShowTypeAndOpenTheStore() {
        val list = main("01000000001").findViewById<RecyclerView>(R.id.notice_recycler)
        // childCount counts laid-out rows. This member has three notices, so waiting for 3 means
        // every row is bound before it is read.
        waitFor { list.childCount == 3 }
        val rows = (0..2).map { list.getChildAt(it) }
        // createdFromResId tells which drawable resource each icon was set from, so each label is
        // paired with its icon.
        assertEquals(listOf("스탬프" to R.drawable.stamp_icon_orange, "포인트" to R.drawable.point_icon_orange, "포인트" to R.drawable.point_icon_orange),
            rows.map { it.findViewById<TextView>(R.id.notice_name).text to shadowOf(it.findViewById<ImageView>(R.id.notice_image).drawable).createdFromResId })
        assertEquals("벨보벨 베이커리 누리점에서 1,000 포인트를 사용하였습니다.", rows[1].findViewById<TextView>(R.id.notice_content).text)
        // The no-data view lies outside the recycler, so it is looked up from the root view.
        assertEquals(View.GONE, list.rootView.findViewById<View>(R.id.notice_no_data).visibility)
        rows[1].performClick()
        val store = nextStarted()
        assertEquals(StoreDetailActivity::class.java.name, store.component!!.className)
        // The second row's notice belongs to company 2. The default 0 passed to getIntExtra would
        // show up if the extra were missing.
        assertEquals(2, store.getIntExtra("companyNo", 0))
    }

    @Test
    fun noNoticesShowsNoData() {
        val main = main("01000000009")
        // The empty notice list gives no signal of its own. The test waits for the store pager on
        // the same screen to get its adapter before checking the notices.
        waitFor { main.findViewById<ViewPager>(R.id.store_viewpager).adapter != null }
        assertTrue(main.findViewById<View>(R.id.notice_no_data).isShown)
        // With no notices the recycler never gets an adapter, rather than getting an empty one.
        assertNull(main.findViewById<RecyclerView>(R.id.notice_recycler).adapter)
    }
}
