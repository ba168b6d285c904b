/*
 * Binds each coupon in the given list to one inflated item_coupon row, showing its title,
 * contents, registration date and a status line. The adapter keeps a reference to the caller's
 * list rather than a copy, and nothing here refreshes rows when that list changes.
 */
package kr.co.belvovel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kr.co.belvovel.R
import kr.co.belvovel.model.StoreDetail

class CouponRecyclerAdapter(
    private val list: List<StoreDetail.Coupon>
) : RecyclerView.Adapter<CouponRecyclerAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(position)

    inner class Holder(item: View) : RecyclerView.ViewHolder(item) {

        fun bind(position: Int) {
            // position comes straight from onBindViewHolder and indexes the held list, so the
            // list's size must still match getItemCount when rows are bound.
            val coupon = list[position]
            // Views are looked up on every bind rather than cached in the holder, so each rebind
            // repeats all four findViewById calls.
            itemView.findViewById<TextView>(R.id.item_coupon_title).text = coupon.title
            itemView.findViewById<TextView>(R.id.item_coupon_contents).text = coupon.contents
            itemView.findViewById<TextView>(R.id.item_coupon_reg_date).text = coupon.regDate
            // statue "Y" means used: the used date shows in place of "사용가능".
            itemView.findViewById<TextView>(R.id.item_coupon_status).text =
                if (coupon.statue == "Y") "사용완료 ${coupon.usedDate}" else "사용가능"
        }
    }
}
