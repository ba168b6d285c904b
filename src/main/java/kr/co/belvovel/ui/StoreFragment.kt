/*
 * Shows the stores in two tabs once a request to the server has loaded them, with a shimmer
 * placeholder running meanwhile. onCreateView hides the pager and posts the request on a
 * main-thread handler one second later. The response callback hands the parsed Stores to
 * setDataBind, which builds the tab adapter, names the tabs and swaps the shimmer for the pager.
 * onDestroyView clears that handler, so no request starts after the view is gone.
 */
package kr.co.belvovel.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout

import kr.co.belvovel.R
import kr.co.belvovel.adapter.StoreTabAdapter
import kr.co.belvovel.model.Stores
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.AnimationUtil
import kr.co.belvovel.utils.Common

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreFragment : Fragment() {
    lateinit var rootView: View
    /**
     * Bound to the main looper, so the delayed request starts on the UI thread and onDestroyView
     * can cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_store, container, false)

        val storeViewPager = rootView.findViewById<ViewPager>(R.id.store_viewpager)
        // The pager stays invisible until setDataBind fades it to full opacity over 400 ms.
        storeViewPager.alpha = 0f

        rootView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).startShimmer()

        /* 1초 후 가맹점 목록 요청 */
        handler.postDelayed({

            apiStoreListGET()

        }, 1000)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback and message on this handler, including a
        // request not yet started.
        handler.removeCallbacksAndMessages(null)
    }


    private fun setDataBind(data : Stores) {

        /* TAB ViewPager Setting */
        rootView.findViewById<ViewPager>(R.id.store_viewpager).adapter = StoreTabAdapter(childFragmentManager, data)
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles below must be set
        // after it; getTabAt returns null past the last page, and the safe call then skips that
        // title.
        rootView.findViewById<TabLayout>(R.id.store_tablayout).setupWithViewPager(rootView.findViewById(R.id.store_viewpager))

        rootView.findViewById<TabLayout>(R.id.store_tablayout).getTabAt(0)?.text = "포인트 가맹점"
        rootView.findViewById<TabLayout>(R.id.store_tablayout).getTabAt(1)?.text = "스탬프 가맹점"

        /* ViewPager Visible */
        AnimationUtil.fadeInView(rootView.findViewById<ViewPager>(R.id.store_viewpager), 400)

        /* ShimmerFrameLayout Fade Out */
        AnimationUtil.fadeOutView(rootView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout), 400)
        // The shimmer effect stops at once while the layout itself fades out over 400 ms.
        rootView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).stopShimmer()
    }


    private fun apiStoreListGET() {
        RetrofitSender.apiService.apiStoreListGET().enqueue(object : Callback<Stores> {
            override fun onResponse(call: Call<Stores>, response: Response<Stores>) {
                // The view is gone once the user has left this page.
                if (view == null) return
                if (response.isSuccessful) {
                    val result: Stores = response.body()!!
                    setDataBind(result)
                } else {
                    Common.showToast(activity, "실패하였습니다")
                }
            }
            // Retrofit calls onFailure for network errors or exceptions, while an HTTP error
            // status reaches onResponse with isSuccessful false; both show the same toast.
            override fun onFailure(call: Call<Stores>, t: Throwable) {
                Common.showToast(activity, "실패하였습니다")
            }
        })
    }
}
