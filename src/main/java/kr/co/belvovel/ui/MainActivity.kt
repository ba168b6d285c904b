/*
 * Hosts the three-tab ViewPager screen and routes incoming store links. onCreate enables messaging
 * auto-init and opens StoreDetailActivity when a nonzero "companyNo" extra is present. It also
 * asks Firebase Dynamic Links for a link in the launching intent, which startDeepLink parses into
 * the same store screen. setLayout wires the tabs to the pager with custom views from
 * createTabView, the first one styled as selected. setListener swaps icons and text colors as the
 * selection changes. Back needs two presses within two seconds to exit.
 */
package kr.co.belvovel.ui

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

import kr.co.belvovel.R
import kr.co.belvovel.adapter.MainTabAdapter
import kr.co.belvovel.custom.BaseActivity
import kr.co.belvovel.utils.Common
import kr.co.belvovel.utils.Dlog

class MainActivity : BaseActivity() {

    /**
     * Time in ms of the last warning press; starting at zero means the first press always only
     * warns.
     */
    private var backKeyPressedTime : Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val firebase = FirebaseMessaging.getInstance()
        firebase.isAutoInitEnabled = true

        // Zero is the default when the extra is absent, so only a nonzero number opens the store
        // screen.
        val storeNo = intent.getIntExtra("companyNo",0)
        if (storeNo != 0) {
            val intent = Intent(this, StoreDetailActivity::class.java)
            intent.putExtra("companyNo",storeNo)
            startActivity(intent)
        }

        val dynamicLink = Firebase.dynamicLinks.getDynamicLink(this.intent)
        // Listeners bound to this activity are removed if it stops before the lookup completes.
        dynamicLink.addOnSuccessListener(this) {
            // A null result means the intent carried no dynamic link.
            if (it != null) {
                Dlog.d("dynamic Link")
                val deepLink = it.link
                startDeepLink(deepLink.toString())
            }
        }.addOnFailureListener(this) {
            Log.w("AppLog", "getDynamicLink:onFailure", it)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun setBindData(data: Any) {
    }

    override fun setLayout() {
        findViewById<ViewPager>(R.id.main_view_pager).adapter = MainTabAdapter(supportFragmentManager)

        findViewById<TabLayout>(R.id.main_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.main_view_pager))
        // Custom views are set after setupWithViewPager, which creates the tabs they attach to.
        findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(0)?.customView = createTabView(resources.getString(R.string.tab_1))
        findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)?.customView = createTabView(resources.getString(R.string.tab_2))
        findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)?.customView = createTabView(resources.getString(R.string.tab_3))

        // With three tabs, a limit of 3 keeps every page's fragment alive while switching.
        findViewById<ViewPager>(R.id.main_view_pager).offscreenPageLimit = 3
    }

    override fun setListener() {

       findViewById<TabLayout>(R.id.main_tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Any position beyond 2 falls back to the first tab's icon.
                val imageSrc = when(tab!!.position) {
                    0 -> R.drawable.bottom_tab_icon_01
                    1 -> R.drawable.bottom_tab_icon_02
                    2 -> R.drawable.bottom_tab_icon_03
                    else -> R.drawable.bottom_tab_icon_01
                }
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorGray3))
                tab.customView?.findViewById<ImageView>(R.id.tab_logo)?.setImageResource(imageSrc)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val imageSrc = when(tab!!.position) {
                    0 -> R.drawable.bottom_tab_icon_01_press
                    1 -> R.drawable.bottom_tab_icon_02_press
                    2 -> R.drawable.bottom_tab_icon_03_press
                    else -> R.drawable.bottom_tab_icon_01_press
                }
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
                tab.customView?.findViewById<ImageView>(R.id.tab_logo)?.setImageResource(imageSrc)
            }

        })
    }

    private fun createTabView(tabName : String) : View {
        val tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_button, null)

        tabView.findViewById<TextView>(R.id.tab_text).text = tabName
        // Matching is by displayed name; only the first tab is styled as selected, matching the
        // pager's start at position 0.
        when(tabName) {
            resources.getString(R.string.tab_1) -> {
                tabView.findViewById<TextView>(R.id.tab_text).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                tabView.findViewById<ImageView>(R.id.tab_logo).setImageResource(R.drawable.bottom_tab_icon_01_press)
            }
            resources.getString(R.string.tab_2) -> {
                tabView.findViewById<ImageView>(R.id.tab_logo).setImageResource(R.drawable.bottom_tab_icon_02)
            }
            resources.getString(R.string.tab_3) -> {
                tabView.findViewById<ImageView>(R.id.tab_logo).setImageResource(R.drawable.bottom_tab_icon_03)
            }

        }
        return tabView
    }

    private fun startDeepLink(link : String) {
        // Strips the link prefix and splits on "/", so a remainder of "company/12" gives the
        // segments "company" and "12".
        val deepLink = link.replace("https://links.example?","").split("/")
        Dlog.d("deepLink = ${deepLink[0]}")
        Dlog.d("deepLink = ${deepLink.getOrNull(1)}")
        // At least two segments are needed, and only a first segment of "company" opens a screen;
        // any other value does nothing.
        if (deepLink.size > 1) when(deepLink[0]) {
            "company" -> {
                val intent = Intent(this, StoreDetailActivity::class.java)
                intent.putExtra("companyNo", deepLink[1].toInt())
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        // A first press, or one more than 2000 ms after the last warning, only records the time
        // and shows the toast.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis()
            Common.showToast(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.")
        } else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            // A second press within 2000 ms moves the task back, removes it from recents and then
            // kills the process.
            moveTaskToBack(true)
            finishAndRemoveTask()
            Process.killProcess(Process.myPid())
        }
    }

}
