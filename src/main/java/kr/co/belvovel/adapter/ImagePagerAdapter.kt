/*
 * Backs the store page's photo pager, building one page per image when the ViewPager asks for it.
 * Each page loads the thumbnail named by companyNo and fileThumb. A tap starts ImageDetailActivity
 * with the whole image list, the tapped position and companyNo as extras. As in the detail pager,
 * the page view is its own key for isViewFromObject and destroyItem.
 */
package kr.co.belvovel.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import kr.co.belvovel.R
import kr.co.belvovel.model.StoreDetail
import kr.co.belvovel.ui.ImageDetailActivity
import kr.co.belvovel.utils.ImageUtils

/**
 * The store page's photo pager: one thumbnail per page; a tap opens the full-screen photos there.
 */
class ImagePagerAdapter(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val images: ArrayList<StoreDetail.CompanyImg>,
    private val companyNo: Int
) : PagerAdapter() {

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.item_image_pager, container, false)
        val imageView = view.findViewById<ImageView>(R.id.item_image_pager_img)
        ImageUtils.displayImageFromUrl(
            context,
            "http://images.example/company/$companyNo/${images[position].fileThumb}",
            imageView,
            ContextCompat.getDrawable(context, R.drawable.no_img_02)
        )
        imageView.setOnClickListener {
            val intent = Intent(context, ImageDetailActivity::class.java)
            // The whole ArrayList goes into the intent through its Serializable overload, so every
            // element must be serializable at runtime. The position extra lets the detail screen
            // open on the tapped photo.
            intent.putExtra("image", images)
            intent.putExtra("position", position)
            intent.putExtra("companyNo", companyNo)
            // context must be able to start activities: an Activity context works, but a plain
            // application context would need FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
