/*
 * Renders a store's stamp card as cells of StoreDetail.Stamp. Each cell's icon and caption depend
 * on whether the stamp is earned and whether it carries a reward product. Tapping a cell that has
 * a product opens a GiftViewDialog showing that product. The dialog is built with the context
 * captured in onCreateViewHolder.
 */
package kr.co.belvovel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kr.co.belvovel.R
import kr.co.belvovel.dialog.GiftViewDialog
import kr.co.belvovel.model.StoreDetail
import kr.co.belvovel.utils.Dlog

class StampRecyclerAdapter(
    private val list: List<StoreDetail.Stamp>
) : RecyclerView.Adapter<StampRecyclerAdapter.Holder>() {

    /**
     * Set on each onCreateViewHolder call and reused by onClick as the dialog's context.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        context = parent.context
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_stamp, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(position)

    inner class Holder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        fun bind(position: Int) {
            itemView.setOnClickListener(this)
            Dlog.d(list[position].stampProduct)
            //상태(비어 있으면 적립안됨), 상품, 상품사용여부(N 상품보기, 그 외 사용완료)
            val product = list[position].stampProduct
            val stampStatus = list[position].status

            // There are four outcomes. With no product, a plain stamp shows, gray if unearned. A
            // product on an unearned stamp shows the gray gift. An earned stamp with a product
            // shows the lit gift, with a caption chosen by productUse. For example, a non-empty
            // status with a product and productUse "N" gives the lit gift and the product-view
            // caption.
            if(product.isNullOrEmpty()){
                if(stampStatus.isNullOrEmpty()){
                    itemView.findViewById<ImageView>(R.id.item_stamp_img).setImageResource(R.drawable.stamp_ok_gray)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_stamp_img).setImageResource(R.drawable.stamp_ok)
                }
            } else {
                // 상태가 비어 있으면 회색,적립안됨
                if(stampStatus.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.item_stamp_text).text = "상품보기"
                    itemView.findViewById<ImageView>(R.id.item_stamp_img).setImageResource(R.drawable.stamp_gift_gray)
                } else {
                    // Only exactly "N" counts as unused. Null or any other value shows the used
                    // caption. The icon is the same lit gift in both cases.
                    if(list[position].productUse == "N"){
                        itemView.findViewById<TextView>(R.id.item_stamp_text).text = "상품보기"
                        itemView.findViewById<ImageView>(R.id.item_stamp_img).setImageResource(R.drawable.stamp_gift_on)
                    } else {
                        itemView.findViewById<TextView>(R.id.item_stamp_text).text = "사용완료"
                        itemView.findViewById<ImageView>(R.id.item_stamp_img).setImageResource(R.drawable.stamp_gift_on)
                    }
                }
            }
        }

        override fun onClick(v: View?) {
            // Stamps without a product do nothing on click.
            if(!list[adapterPosition].stampProduct.isNullOrEmpty()){
                GiftViewDialog.Builder(context)
                    .setMessage(list[adapterPosition].stampProduct)
                    .build()
                    .show()
            }
        }
    }
}
