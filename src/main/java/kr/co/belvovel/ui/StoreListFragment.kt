/*
 * Shows one tab's list of stores, or a message when there are none. The list and a type string
 * travel in the fragment's arguments, and each access to stores or type reads them back from
 * there. A non-empty list fills a fixed-size vertical RecyclerView. An empty list instead shows
 * the no-data text, worded by type.
 */
package kr.co.belvovel.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kr.co.belvovel.R
import kr.co.belvovel.adapter.StoreRecyclerAdapter
import kr.co.belvovel.model.Stores
import kr.co.belvovel.utils.Constants

class StoreListFragment() : Fragment() {
    // Kept in the arguments, so that the page can be made again when the screen is recreated.
    constructor(stores: List<Stores.Store>, type: String) : this() {
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one.
        arguments = Bundle().apply { putSerializable("stores", ArrayList(stores)); putString("type", type) }
    }
    @Suppress("UNCHECKED_CAST")
    private val stores get() = requireArguments().getSerializable("stores") as List<Stores.Store>
    private val type get() = requireArguments().getString("type")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_store_point, container, false)

        if (stores.isNotEmpty()) { // 데이터 존재할 때만!

            view.findViewById<RecyclerView>(R.id.store_point_recycler).setHasFixedSize(true)
            view.findViewById<RecyclerView>(R.id.store_point_recycler).layoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.store_point_recycler).adapter = StoreRecyclerAdapter(stores)

        } else {
            view.findViewById<TextView>(R.id.store_no_data).setVisibility(View.VISIBLE)
            // Any type other than TYPE_POINT, a null type included, gets the stamp wording.
            if (type == Constants.TYPE_POINT) {
                view.findViewById<TextView>(R.id.store_no_data).setText("적립한 포인트가 없습니다")
            } else {
                view.findViewById<TextView>(R.id.store_no_data).setText("적립한 스탬프가 없습니다")
            }

        }

        return view
    }
}
