/*
 * Shows the picked photo Uris in a horizontal list and reports each row's delete tap, with that
 * row's current position, to one optional listener. The adapter never removes anything itself. The
 * listener's owner has to change the shared list and refresh the adapter.
 */
package kr.co.belvovel.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kr.co.belvovel.R

/**
 * The inquiry's picked photos in a row; each one's remove button is reported to the listener.
 */
class ImageHorizontalAdapter(
    private val context: Context,
    private val list: ArrayList<Uri>
) : RecyclerView.Adapter<ImageHorizontalAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    /**
     * Stays null until setOnItemClickListener is called; delete taps before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_image_horizontal, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(position)

    inner class Holder(item: View) : RecyclerView.ViewHolder(item) {

        fun bind(position: Int) {
            // setImageURI decodes the Uri synchronously on the main thread, with no placeholder or
            // error image.
            itemView.findViewById<ImageView>(R.id.item_image_horizontal_img).setImageURI(list[position])
            itemView.findViewById<TextView>(R.id.item_image_horizontal_delete).setOnClickListener {
                // adapterPosition is read at click time rather than captured at bind, so the
                // listener gets the row's current index after earlier removals. While a change is
                // pending it can be NO_POSITION (-1).
                listener?.onItemClick(it, adapterPosition)
            }
        }
    }
}
