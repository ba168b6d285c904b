/*
 * Robolectric tests for the store list on the main screen. It is a ViewPager with a point tab and
 * a stamp tab, showing a shimmer placeholder until the list request returns. stores signs in, or
 * only starts the server for the failing case, then pauses the choreographer, launches the main
 * screen and checks the loading state. page finds each tab's fragment by the tag
 * FragmentPagerAdapter gives it, and row reads the first row of its list.
 */
package kr.co.belvovel

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import kr.co.belvovel.ui.MainActivity
import kr.co.belvovel.ui.StoreDetailActivity
import kr.co.belvovel.ui.StoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private lateinit var main: MainActivity
    /**
     * These are getters rather than fields, so they read from whichever main is current, including
     * after recreate.
     */
    private val shimmer get() = main.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout)
    private val pager get() = main.findViewById<ViewPager>(R.id.store_viewpager)

    private fun stores(number: String?) {
        // With no number nobody is signed in, and the list request fails. That is the failing case
        // below.
        if (number != null) signIn(number) else StubServer.start()
        ShadowChoreographer.setPaused(true) // frames advance the clock only in waitFor, so the shimmer can be seen
        main = launch(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // The shimmer view exists only once the store fragment's view is attached, which may be
        // after launch returns.
        waitFor { main.findViewById<View>(R.id.shimmer_layout) != null }
        assertTrue(shimmer.isShimmerStarted)
        // Before data arrives the pager is invisible at alpha 0 and has no adapter.
        assertEquals(0f, pager.alpha)
        assertNull(pager.adapter)
    }

    /**
     * FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so position
     * i finds that tab's fragment.
     */
    private fun page(i: Int) = main.supportFragmentManager.fragments.single { it is StoreFragment }
        .childFragmentManager.findFragmentByTag("android:switcher:${R.id.store_viewpager}:$i")!!.requireView()
    /**
     * getChildAt(0) is null until the first row is laid out, which is why the waits check row(1)
     * != null.
     */
    private fun row(i: Int) = page(i).findViewById<RecyclerView>(R.id.store_point_recycler).getChildAt(0)

    private fun texts(v: View, vararg ids: Int) = ids.map { v.findViewById<TextView>(it).text.toString() }

    @Test
    fun listsPointAndStampStoresAndOpensOne() {
        stores("01000000001")
        // Once loaded, the pager is at alpha 1 and the stamp tab has a row. By then the shimmer
        // has stopped.
        waitFor { pager.alpha == 1f && row(1) != null }
        assertFalse(shimmer.isShimmerStarted)
        val tabs = main.findViewById<TabLayout>(R.id.store_tablayout)
        assertEquals(listOf("포인트 가맹점", "스탬프 가맹점"), (0..1).map { tabs.getTabAt(it)!!.text })
        // The point store row shows its coupon count and point total and hides the stamp part. The
        // stamp store row below does the reverse.
        assertEquals(listOf("벨보벨 베이커리 누리점", "서울특별시 가상구 햇살길 34", "1", "12,500"),
            texts(row(0), R.id.item_store_name, R.id.item_store_addr, R.id.item_store_coupon_num, R.id.item_store_point_num))
        assertEquals("0200000202", texts(row(0), R.id.item_store_phone)[0].filter(Char::isDigit))
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.item_store_stamp_layout).visibility)
        assertEquals(listOf("벨보벨 카페 가온점", "1", "7"), texts(row(1), R.id.item_store_name, R.id.item_store_coupon_num, R.id.item_store_stamp_num))
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.item_store_point_layout).visibility)
        row(0).performClick()
        val store = nextStarted()
        assertEquals(StoreDetailActivity::class.java.name, store.component!!.className)
        // The first point store carries company number 2 into the detail screen.
        assertEquals(2, store.getIntExtra("companyNo", 0))
    }

    @Test
    fun listsComeBackWhenTheScreenIsRecreated() {
        signIn("01000000001")
        // Keeping the controller lets recreate() destroy and rebuild this same screen.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        waitFor { pager.alpha == 1f && row(1) != null }
        // recreate gives a new activity instance. main is reassigned so the getters read its
        // views, and both lists must show again there.
        main = screen.recreate().get()
        waitFor { pager.alpha == 1f && row(1) != null }
        assertEquals(listOf("벨보벨 베이커리 누리점", "벨보벨 카페 가온점"), (0..1).map { texts(row(it), R.id.item_store_name)[0] })
    }

    @Test
    fun emptyTabsShowTheirOwnMessage() {
        // This member has no stores, so each tab shows its own empty message.
        stores("01000000061")
        waitFor { pager.adapter != null }
        assertEquals(listOf("적립한 포인트가 없습니다", "적립한 스탬프가 없습니다"),
            (0..1).map { page(it).findViewById<TextView>(R.id.store_no_data).apply { assertTrue(isShown) }.text })
    }

    @Test
    fun failedListKeepsTheShimmer() {
        stores(null)
        // A failed request shows only a toast. The shimmer keeps running and no adapter is set.
        waitFor { lastToast() == "실패하였습니다" }
        assertTrue(shimmer.isShimmerStarted)
        assertNull(pager.adapter)
    }
}
