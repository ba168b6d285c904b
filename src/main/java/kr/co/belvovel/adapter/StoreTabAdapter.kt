/*
 * Supplies a two-page pager of StoreListFragment instances. The first page is built from the point
 * stores and the second from the stamp stores of the same Stores object.
 */
package kr.co.belvovel.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kr.co.belvovel.model.Stores
import kr.co.belvovel.ui.StoreListFragment
import kr.co.belvovel.utils.Constants

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed. The other page stops
 * at the started state.
 */
class StoreTabAdapter(fm: FragmentManager, private val stores: Stores) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> StoreListFragment(stores.point, Constants.TYPE_POINT)
            else -> StoreListFragment(stores.stamp, Constants.TYPE_STAMP)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }
}
