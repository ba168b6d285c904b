/*
 * Shows notices in a RecyclerView. They are requested once each time the fragment's view is
 * created, and the list is filled from the NotificationData success callback.
 */
package kr.co.belvovel.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_push_notice.*
import kotlinx.android.synthetic.main.fragment_push_notice.view.*

import kr.co.belvovel.R
import kr.co.belvovel.adapter.NoticeRecyclerAdapter
import kr.co.belvovel.data.NotificationData
import kr.co.belvovel.model.Noti

class PushNoticeFragment : Fragment(), NotificationData.NotiGetListener {

    private lateinit var rootView: View

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because the callbacks reach the views through rootView.
        rootView = inflater.inflate(R.layout.fragment_push_notice, container, false)
        NotificationData().apiNotiGET(this)
        return rootView
    }

    override fun onNotiGetSuccess(data: ArrayList<Noti>) {
        // An empty result, like a failure in onNotiGetFailed, leaves the layout as inflated, so
        // notice_no_data keeps the visibility the layout gave it.
        if (data.size > 0) {

            rootView.notice_recycler.layoutManager = LinearLayoutManager(activity)
            val adapter = NoticeRecyclerAdapter(data)
            rootView.notice_recycler.adapter = adapter

            rootView.notice_no_data.visibility = View.GONE

        }
    }

    override fun onNotiGetFailed(msg: String) {

    }

}
