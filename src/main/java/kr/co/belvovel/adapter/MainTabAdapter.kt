/*
 * Maps ViewPager positions to tab fragments. FragmentPagerAdapter calls getItem only when it has
 * no fragment for a position, and only the visible fragment is resumed.
 */
package kr.co.belvovel.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kr.co.belvovel.ui.MyPageFragment
import kr.co.belvovel.ui.PushNoticeFragment
import kr.co.belvovel.ui.StoreFragment

/**
 * The main screen's three tabs in order: stores, notices, my page.
 */
class MainTabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 3

    /**
     * Every position other than 0 and 1 yields MyPageFragment, so getCount and this mapping must
     * change together.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> StoreFragment()
            1 -> PushNoticeFragment()
            else -> MyPageFragment()
        }
    }
}
