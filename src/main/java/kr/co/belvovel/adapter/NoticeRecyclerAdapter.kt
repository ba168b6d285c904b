/*
 * Shows a list of Noti notices as rows, each tagged as a point or a stamp notice with a matching
 * label and icon. Tapping a row opens StoreDetailActivity for that notice's company, using the
 * context captured in onCreateViewHolder.
 */
package kr.co.belvovel.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kr.co.belvovel.R
import kr.co.belvovel.model.Noti
import kr.co.belvovel.ui.StoreDetailActivity

class NoticeRecyclerAdapter(
    private val items: ArrayList<Noti>
) : RecyclerView.Adapter<NoticeRecyclerAdapter.Holder>() {

    /**
     * Set from the parent in onCreateViewHolder. Holders exist only after that call, so bind and
     * onClick always see it initialised.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        context = parent.context
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(position)
    }

    inner class Holder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        fun bind(position: Int) {
            itemView.setOnClickListener(this)

            // Only a type of exactly "P" gets the point label and icon. Any other value, including
            // null, falls to the stamp branch.
            if (items[position].type == "P") {
                itemView.findViewById<TextView>(R.id.notice_name).text = "포인트"
                itemView.findViewById<ImageView>(R.id.notice_image).setImageResource(R.drawable.point_icon_orange)
            } else {
                itemView.findViewById<TextView>(R.id.notice_name).text = "스탬프"
                itemView.findViewById<ImageView>(R.id.notice_image).setImageResource(R.drawable.stamp_icon_orange)
            }
            itemView.findViewById<TextView>(R.id.notice_content).text = items[position].contents
        }

        /**
         * Uses adapterPosition rather than the index given to bind, so the tap resolves to the
         * row's current item even after the list shifts.
         */
        override fun onClick(v: View?) {
            val intent = Intent(context, StoreDetailActivity::class.java)
            intent.putExtra("companyNo", items[adapterPosition].companyNo)
            context.startActivity(intent)
        }
    }
}
