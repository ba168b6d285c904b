/*
 * Shows one store's detail screen. onCreate reads companyNo from the intent, hides the scroll view
 * and, when the number is nonzero, requests the store detail through Retrofit. A successful
 * response goes to setBindData, which fills the text fields and picks which of the coupon, point
 * and stamp sections to show. It also sets up the image pager and its indicator, stores the
 * coordinates and asks for the map asynchronously. onMapReady then draws a fixed map with a
 * marker, and tapping the map opens StoreMapActivity; onClick toggles the caution panels, dials
 * the stored number, goes back or opens a mall page that carries companyId.
 */
package kr.co.belvovel.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.tabs.TabLayout
import com.pedro.library.AutoPermissions
import com.pedro.library.AutoPermissionsListener

import java.util.Locale

import kr.co.belvovel.R
import kr.co.belvovel.adapter.CouponRecyclerAdapter
import kr.co.belvovel.adapter.ImagePagerAdapter
import kr.co.belvovel.adapter.StampRecyclerAdapter
import kr.co.belvovel.custom.BaseActivity
import kr.co.belvovel.model.StoreDetail
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.AnimationUtil
import kr.co.belvovel.utils.Common
import kr.co.belvovel.utils.Dlog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreDetailActivity : BaseActivity(), View.OnClickListener, AutoPermissionsListener,
                            OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Read from the "companyNo" intent extra. 0 serves as both the default and the "missing"
     * value, in which case no request is sent; it is also handed to ImagePagerAdapter.
     */
    private var companyNo: Int = 0
    /**
     * Both coordinates stay 0.0 until setBindData converts the store's values, and onMapReady
     * reads them later.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    private var companyName: String = ""
    /**
     * Set in onResponse only after setBindData returns, so the mall link uses an empty id until a
     * successful response arrives.
     */
    private var companyId: String = ""
    /**
     * Holds the raw telNo rather than the formatted text shown on screen, because it goes straight
     * into the tel: URI.
     */
    private var callNum: String = ""

    override fun getLayoutId() = R.layout.activity_store_detail

    override fun setLayout() {

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setBindData(data: Any) {
        // The cast throws ClassCastException if anything other than a StoreDetail is passed.
        val storeDetail: StoreDetail = data as StoreDetail

        callNum = storeDetail.company.telNo
        companyName = storeDetail.company.companyName

        findViewById<TextView>(R.id.store_detail_name).text = storeDetail.company.companyName
        findViewById<TextView>(R.id.store_detail_addr).text = storeDetail.company.address
        // Formatting uses the device locale's country code and affects only the displayed text.
        findViewById<TextView>(R.id.store_detail_phone).text = PhoneNumberUtils.formatNumber(storeDetail.company.telNo, Locale.getDefault().country)
        findViewById<TextView>(R.id.store_detail_category).text = storeDetail.company.businessType

        // A non-empty coupon list fills a vertical list and its caution text. An empty list hides
        // the whole coupon block.
        if (!storeDetail.myCupon.isEmpty()) {
            findViewById<RecyclerView>(R.id.store_detail_coupon_recycler).apply {
                layoutManager = LinearLayoutManager(this@StoreDetailActivity)
                adapter = CouponRecyclerAdapter(storeDetail.myCupon)
            }
            findViewById<TextView>(R.id.store_detail_coupon_caution_content).text = storeDetail.caution.couponCaution
        } else {
            findViewById<LinearLayout>(R.id.store_detail_coupon_layout).visibility = View.GONE
        }

        // Only the exact value "P" selects point mode; any other value selects stamp mode. Each
        // branch hides the other mode's layout, so only one of the two is ever shown.
        if (storeDetail.company.pointType == "P") {
            findViewById<TextView>(R.id.store_detail_point_caution_content).text = storeDetail.caution.caution
            findViewById<LinearLayout>(R.id.store_detail_stamp_layout).visibility = View.GONE
            findViewById<TextView>(R.id.store_detail_point).text = Common.moneyFormat(storeDetail.totalPoint) + " POINT"
            // A zero total hides the last-accrual date line. Otherwise the date is shown after a
            // Korean "last accrual" label.
            if (storeDetail.totalPoint == 0) {
                findViewById<TextView>(R.id.store_detail_point_date).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.store_detail_point_date).text = "마지막 적립 " + storeDetail.pointDate
            }
        } else {
            findViewById<TextView>(R.id.store_detail_stamp_caution_content).text = storeDetail.caution.caution
            findViewById<RecyclerView>(R.id.store_detail_stamp_recycler).apply {
                // Stamps are laid out five per row. For example, 12 stamps give rows of 5, 5 and
                // 2.
                layoutManager = GridLayoutManager(this@StoreDetailActivity, 5)
                adapter = StampRecyclerAdapter(storeDetail.stampDtl)
            }
            findViewById<LinearLayout>(R.id.store_detail_point_layout).visibility = View.GONE
        }

        /** 이미지 ViewPager 연동 */
        findViewById<ViewPager>(R.id.store_detail_image_pager).apply {
            adapter = ImagePagerAdapter(this@StoreDetailActivity, getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, storeDetail.companyImg, companyNo)
        }

        /** 이미지 Pager 인디케이터 */
        findViewById<TabLayout>(R.id.store_detail_image_tab_layout)
                .setupWithViewPager(findViewById<ViewPager>(R.id.store_detail_image_pager), true)

        /** 이미지 Pager 인디케이터 터치 시 이미지 넘기지 않게 처리 */
        val viewTabLayout = findViewById<TabLayout>(R.id.store_detail_image_tab_layout).getChildAt(0) as LinearLayout
        // The cast requires the TabLayout's first child to be a LinearLayout strip. Each indicator
        // dot's listener returns true and so consumes every touch, which means tapping a dot never
        // changes the page.
        for (i in 0 until viewTabLayout.childCount) viewTabLayout.getChildAt(i).setOnTouchListener { _, _ -> true }

        /** 지도 데이터 input */
        lat = storeDetail.company.lat.toDouble()
        // These must be assigned before getMapAsync below, because the map callback builds its
        // camera position and marker from them.
        lng = storeDetail.company.lng.toDouble()

        /** call btn Color */
        findViewById<ImageView>(R.id.store_detail_call_icon).setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN)

        /** 지도 불러오기 */
        val mapFragment = supportFragmentManager.findFragmentById(R.id.store_detail_map) as SupportMapFragment
        // Registers this activity as the callback, so onMapReady runs once the map is available.
        mapFragment.getMapAsync(this)

        /** 화면 서서히 나오기 */
        AnimationUtil.fadeInView(findViewById<NestedScrollView>(R.id.store_detail_nestedscrollview), 500)

        // The content fades in with a duration argument of 500 while the progress bar fades out
        // with 400.
        AnimationUtil.fadeOutView(findViewById<ProgressBar>(R.id.store_detail_progress), 400)
    }

    /**
     * The same listener serves all six views, and onClick tells them apart by view id.
     */
    override fun setListener() {
        findViewById<LinearLayout>(R.id.store_detail_coupon_caution).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.store_detail_point_caution).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.store_detail_stamp_caution).setOnClickListener(this)
        findViewById<CardView>(R.id.store_detail_call).setOnClickListener(this)
        findViewById<ImageView>(R.id.store_back_btn).setOnClickListener(this)
        findViewById<CardView>(R.id.store_detail_shoping).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content stays transparent until setBindData fades it in. If companyNo is 0 or the
        // request fails, it never becomes visible.
        findViewById<NestedScrollView>(R.id.store_detail_nestedscrollview).alpha = 0f

        // A missing extra yields 0, which skips the request below.
        companyNo = intent.getIntExtra("companyNo", 0)
        Dlog.d("companyNo = $companyNo")

        if (companyNo != 0) apiStoreDetailGET(companyNo)
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id matches no branch, so nothing happens.
        when(v?.id) {
            /** 쿠폰 설명 보기 버튼 클릭 */
            R.id.store_detail_coupon_caution -> {
                dropDownLayout(findViewById(R.id.store_detail_coupon_caution_content_layout),
                               findViewById(R.id.store_detail_coupon_caution_img))
            }
            /** 포인트 설명 보기 버튼 클릭 */
            R.id.store_detail_point_caution -> {
                dropDownLayout(findViewById(R.id.store_detail_point_caution_content_layout),
                               findViewById(R.id.store_detail_point_caution_img))
            }
            /** 스탬프 설명 보기 버튼 클릭 */
            R.id.store_detail_stamp_caution -> {
                dropDownLayout(findViewById(R.id.store_detail_stamp_caution_content_layout),
                               findViewById(R.id.store_detail_stamp_caution_img))
            }
            /** call btn 클릭 */
            R.id.store_detail_call -> {
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call
                // and needs no CALL_PHONE permission. Before the data loads, callNum is empty.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$callNum")))
            }
            /** 백 버튼 */
            R.id.store_back_btn -> onBackPressed()
            /** 쇼핑몰 */
            R.id.store_detail_shoping -> {
                // companyId is appended as-is, so the query value is empty before a successful
                // response.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://mall.example/?rec_id=" + companyId)))
            }
        }
    }

    /** 설명 영역 펼치기/접기 */
    private fun dropDownLayout(layout: LinearLayout, imgView: ImageView) {
        // The panel's state is read from its current visibility. GONE opens it and shows the
        // more_view_btn icon; VISIBLE or INVISIBLE closes it and shows the off icon.
        if (layout.visibility == View.GONE) {
            layout.visibility = View.VISIBLE
            imgView.setImageResource(R.drawable.more_view_btn)
        } else {
            layout.visibility = View.GONE
            imgView.setImageResource(R.drawable.more_view_btn_off)
        }
    }

    private fun apiStoreDetailGET(companyNo: Int) {

        // enqueue sends the request asynchronously. On Android, Retrofit delivers the callbacks on
        // the main thread, which lets them touch views directly.
        RetrofitSender.apiService.apiStoreDetailGET(companyNo).enqueue(object : Callback<StoreDetail> {
            override fun onResponse(call: Call<StoreDetail>, response: Response<StoreDetail>) {
                when {
                    response.isSuccessful -> {
                        val res = response.body()!!
                        // The views are bound before companyId is stored.
                        setBindData(res)
                        companyId = res.company.id
                    }
                    else -> {
                        // A non-2xx response and a transport failure (below) show the same toast
                        // and leave the screen hidden.
                        Common.showToast(this@StoreDetailActivity, "가게 정보 조회 실패하였습니다")
                    }
                }
            }

            override fun onFailure(call: Call<StoreDetail>, t: Throwable) {
                Common.showToast(this@StoreDetailActivity, "가게 정보 조회 실패하였습니다")
            }
        })
    }

    private fun permissionCheck(): Boolean {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // AutoPermissions parses the results and reports them back through onGranted or onDenied
        // on this listener.
        AutoPermissions.parsePermissions(this, requestCode, permissions, this)
    }

    override fun onDenied(requestCode: Int, permissions: Array<String>) {
        // A non-empty denied list shows a toast saying the permission is needed to connect a call.
        // An empty list simulates a tap on the call card, which runs the dial branch of onClick.
        when {
            (permissions.isNotEmpty()) -> Toast.makeText(this, "권한을 수락하셔야 통화 연결 가능합니다.", Toast.LENGTH_SHORT).show()
            else -> findViewById<CardView>(R.id.store_detail_call).performClick()
        }
    }

    override fun onGranted(requestCode: Int, permissions: Array<String>) {}

    /** Google Map 작업 */
    override fun onMapReady(googleMap: GoogleMap) {

        // google map 기본 설정
        googleMap.apply {
            // With every gesture off, the map acts as a static preview, but taps still reach
            // onMapClick.
            uiSettings.apply {
                isMapToolbarEnabled = false             // 마커 클릭시 OPENMAP 버튼
                isRotateGesturesEnabled = false         // 회전 비활성
                isZoomControlsEnabled = false           // 줌 버튼 비활성
                isScrollGesturesEnabled = false         // 좌우 스크롤 비활성
                isScrollGesturesEnabledDuringRotateOrZoom = false
            }
            // Centres on the store at zoom level 15 without animation.
            moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))     // 초기 줌 위치와 초기 줌 배율 설정
            // The marker sits at the same point the camera centres on.
            addMarker(MarkerOptions().position(LatLng(lat, lng)))   // 초기 위치 마커
            setOnMapClickListener(this@StoreDetailActivity)         // 맵 클릭 리스너
        }
    }

    /** Map 클릭 리스너 (내부지도 이동)*/
    override fun onMapClick(latLng: LatLng) {
        // The tapped position is ignored. StoreMapActivity receives the store's own coordinates
        // and name under the "lng", "lat" and "name" keys.
        val goingMap = Intent(this, StoreMapActivity::class.java)
        goingMap.putExtra("lng", lng)
        goingMap.putExtra("lat", lat)
        goingMap.putExtra("name", companyName)
        startActivity(goingMap)
        // 액티비티이동과 함께 데이터 전송
    }
}
