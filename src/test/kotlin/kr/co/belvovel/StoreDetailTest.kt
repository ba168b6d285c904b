/*
 * Robolectric tests of the store detail screen, opened by company number. open signs in, launches
 * StoreDetailActivity with companyNo and waits until the store name is filled. The small helpers
 * read texts, visibility, drawable resources and recycler rows from the current activity s, which
 * each open replaces. Stores 1, 2 and 3 each carry a different mix of stamps, points and coupons.
 * The server answers store 99 with a failure.
 */
package kr.co.belvovel

import android.Manifest.permission.CALL_PHONE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import kr.co.belvovel.dialog.GiftViewDialog
import kr.co.belvovel.ui.ImageDetailActivity
import kr.co.belvovel.ui.StoreDetailActivity
import kr.co.belvovel.ui.StoreMapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StoreDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by open, so every helper below must run after it.
     */
    private lateinit var s: StoreDetailActivity

    private fun open(no: Int, number: String = "01000000001") {
        signIn(number)
        s = launch(Intent(app, StoreDetailActivity::class.java).putExtra("companyNo", no))
        // No wait for 99 and above, because the name never fills there and waitFor would time out.
        // The test checks the failure toast for 99 instead.
        if (no < 99) waitFor { text(R.id.store_detail_name).isNotEmpty() }
    }

    /**
     * Reads from the activity's window by default. A row or dialog view can be passed in to search
     * inside it.
     */
    private fun text(id: Int, v: View = s.window.decorView) = v.findViewById<TextView>(id).text.toString()
    private fun gone(id: Int) = s.findViewById<View>(id).visibility == View.GONE
    private fun img(v: ImageView) = shadowOf(v.drawable).createdFromResId
    /**
     * Takes one row for every adapter position through findViewHolderForAdapterPosition. The !!
     * fails for any position that has no bound holder.
     */
    private fun rows(id: Int) = s.findViewById<RecyclerView>(id).let { r -> (0 until r.adapter!!.itemCount).map { r.findViewHolderForAdapterPosition(it)!!.itemView } }
    private fun click(id: Int): Intent { s.findViewById<View>(id).performClick(); return nextStarted() }

    @Test
    fun pointStorePage() {
        open(2)
        // takeIf returns null only for the phone id, so the elvis branch compares just its digits.
        // The other fields are compared as shown.
        assertEquals(listOf("벨보벨 베이커리 누리점", "서울특별시 가상구 햇살길 34", "0200000202", "베이커리", "12,500 POINT", "마지막 적립 2024.03.04"),
            listOf(R.id.store_detail_name, R.id.store_detail_addr, R.id.store_detail_phone, R.id.store_detail_category, R.id.store_detail_point, R.id.store_detail_point_date).map { text(it).takeIf { t -> it != R.id.store_detail_phone } ?: text(it).filter(Char::isDigit) })
        // A point store hides the stamp section.
        assertTrue(gone(R.id.store_detail_stamp_layout))
        // Each coupon row gives title, contents, issue date and status. A used coupon's status
        // also carries its use date, while an unused one shows the status alone.
        assertEquals(listOf(listOf("생일 축하 쿠폰", "케이크 10% 할인", "2024.02.01", "사용완료 2024.02.11"), listOf("신규 가입 쿠폰", "식빵 1개 무료", "2024.03.01", "사용가능")),
            rows(R.id.store_detail_coupon_recycler).map { r -> listOf(R.id.item_coupon_title, R.id.item_coupon_contents, R.id.item_coupon_reg_date, R.id.item_coupon_status).map { text(it, r) } })
        assertEquals("쿠폰은 매장에서 직원에게 보여주세요.", text(R.id.store_detail_coupon_caution_content))
        // Each click on the caution header toggles its content. The first click opens it with the
        // normal icon, and the second closes it with the off icon.
        for ((open, icon) in listOf(true to R.drawable.more_view_btn, false to R.drawable.more_view_btn_off)) {
            s.findViewById<View>(R.id.store_detail_point_caution).performClick()
            assertEquals(!open, gone(R.id.store_detail_point_caution_content_layout))
            assertEquals(icon, img(s.findViewById(R.id.store_detail_point_caution_img)))
        }
        assertEquals("결제 금액의 5%가 포인트로 적립됩니다.\n1,000 포인트부터 사용할 수 있습니다.", text(R.id.store_detail_point_caution_content))
        // The call button starts ACTION_DIAL with the store's phone as a tel: uri.
        click(R.id.store_detail_call).let { assertEquals(Intent.ACTION_DIAL to "tel:0200000202", it.action to it.dataString) }
        // The shopping button opens the store's mall page with ACTION_VIEW.
        click(R.id.store_detail_shoping).let { assertEquals(Intent.ACTION_VIEW to "http://mall.example/?rec_id=nuri_bakery", it.action to it.dataString) }
        // onMapClick is called directly. The clicked position is ignored, and the store's own
        // coordinates and name are passed on instead.
        s.onMapClick(LatLng(0.0, 0.0))
        val map = nextStarted()
        assertEquals(StoreMapActivity::class.java.name, map.component!!.className)
        assertEquals(listOf(37.4979, 127.0276, "벨보벨 베이커리 누리점"), listOf(map.getDoubleExtra("lat", 0.0), map.getDoubleExtra("lng", 0.0), map.getStringExtra("name")))
        // Launching the map screen checks that it starts with these extras.
        launch<StoreMapActivity>(map)
        // The back button finishes the detail screen.
        s.findViewById<View>(R.id.store_back_btn).performClick()
        assertTrue(s.isFinishing)
    }

    @Test
    fun stampCardGiftAndPhotos() {
        // Store 1 is a stamp store, so the point section is hidden.
        open(1)
        assertTrue(gone(R.id.store_detail_point_layout))
        val ok = R.drawable.stamp_ok; val gray = R.drawable.stamp_ok_gray; val on = R.drawable.stamp_gift_on
        val stamps = rows(R.id.store_detail_stamp_recycler)
        // Ten slots. Slots 0 to 6 are earned, with gifts at 2 and 5 reached. Slots 7 and 8 are
        // still gray, and slot 9 is a gift not yet reached.
        assertEquals(listOf(ok, ok, on, ok, ok, on, ok, gray, gray, R.drawable.stamp_gift_gray), stamps.map { img(it.findViewById(R.id.item_stamp_img)) })
        // A used gift reads as used. The others offer to show the product, including the unreached
        // gift at 9.
        assertEquals(listOf("사용완료", "상품보기", "상품보기"), listOf(2, 5, 9).map { text(R.id.item_stamp_text, stamps[it]) })
        // Clicking the reached, unused gift at slot 5 opens the gift dialog with its product.
        stamps[5].performClick()
        val gift = ShadowDialog.getLatestDialog() as GiftViewDialog
        assertTrue(gift.isShowing)
        assertEquals("아메리카노 1잔", text(R.id.dialog_gift_view_content, gift.window!!.decorView))
        val pager = s.findViewById<ViewPager>(R.id.store_detail_image_pager)
        assertEquals(3, pager.adapter!!.count)
        // Tapping the second photo starts the image viewer, which shows it as 2 of 3.
        pager.getChildAt(1).performClick()
        // next launches the started intent, so the viewer's own screen shows what its extras
        // produced.
        val photos = next<ImageDetailActivity>()
        assertEquals("2/3", text(R.id.image_detail_num, photos.window.decorView))
    }

    @Test
    fun noCouponsNoPointsUnknownStoreAndCallPermission() {
        // Store 3 has no coupons and no points: the coupon section hides, points read 0 and the
        // last-earned date is hidden.
        open(3)
        assertTrue(gone(R.id.store_detail_coupon_layout))
        assertEquals("0 POINT", text(R.id.store_detail_point))
        assertTrue(gone(R.id.store_detail_point_date))
        // Request code 1 is the call permission request, and a denial only shows a toast.
        s.onRequestPermissionsResult(1, arrayOf(CALL_PHONE), intArrayOf(PERMISSION_DENIED))
        assertEquals("권한을 수락하셔야 통화 연결 가능합니다.", lastToast())
        // The permission is granted first, so the result carrying 0, the granted value, then
        // places the call to the store's number.
        shadowOf(app).grantPermissions(CALL_PHONE)
        s.onRequestPermissionsResult(1, arrayOf(CALL_PHONE), intArrayOf(0))
        assertEquals("tel:0310000303", nextStarted().dataString)
        // open(99) signs in again and replaces s. The load failure shows only as a toast.
        open(99)
        waitFor { lastToast() == "가게 정보 조회 실패하였습니다" }
    }
}
