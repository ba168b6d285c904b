/*
 * Lists stores with their coupon count, name, address, formatted phone number and remote image.
 * Each row shows either a point balance or a stamp count, depending on the store's gubun value.
 * Tapping a row starts StoreDetailActivity with that store's companyNo. The context captured in
 * onCreateViewHolder is shared by image loading in bind and by the click handler.
 */
package kr.co.belvovel.adapter

import android.content.Context
import android.content.Intent
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kr.co.belvovel.R
import kr.co.belvovel.model.Stores
import kr.co.belvovel.ui.StoreDetailActivity
import kr.co.belvovel.utils.Common
import kr.co.belvovel.utils.ImageUtils

class StoreRecyclerAdapter(
    private val stores: List<Stores.Store>
): RecyclerView.Adapter<StoreRecyclerAdapter.Holder>(){

    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : Holder {
        context = parent.context
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_store, parent, false))
    }

    override fun getItemCount(): Int = stores.size

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(position)

    inner class Holder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        fun bind(position: Int) {
            itemView.findViewById<TextView>(R.id.item_store_coupon_num).text = stores[position].cuponCnt.toString()
            itemView.findViewById<TextView>(R.id.item_store_name).text = stores[position].companyName
            itemView.findViewById<TextView>(R.id.item_store_addr).text = stores[position].address
            // Formats telNo using the device locale's country code as the default region. A number
            // without an international prefix is therefore laid out by that country's rules.
            itemView.findViewById<TextView>(R.id.item_store_phone).text =
                PhoneNumberUtils.formatNumber(stores[position].telNo, Locale.getDefault().country)
            // The image URL is the store's imagePath appended to a fixed host. The no_img_02
            // drawable is passed as the placeholder argument.
            ImageUtils.displayImageFromUrl(
                context,
                "http://images.example/${stores[position].imagePath}",
                itemView.findViewById(R.id.item_store_image),
                ContextCompat.getDrawable(context, R.drawable.no_img_02)
            )

            // Only a lowercase "p" selects the point layout, with the balance passed through
            // Common.moneyFormat. Anything else shows the stamp layout with the raw count. Both
            // layouts' visibility is set on every bind, so a recycled row never keeps the previous
            // store's mode.
            if(stores[position].gubun == "p"){
                itemView.findViewById<LinearLayout>(R.id.item_store_point_layout).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.item_store_stamp_layout).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.item_store_point_num).text = Common.moneyFormat(stores[position].cnt)
            } else {
                itemView.findViewById<LinearLayout>(R.id.item_store_point_layout).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.item_store_stamp_layout).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_store_stamp_num).text = "${stores[position].cnt}"
            }

            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val intent = Intent(context, StoreDetailActivity::class.java)
            intent.putExtra("companyNo", stores[adapterPosition].companyNo)
            context.startActivity(intent)
        }
    }
}
