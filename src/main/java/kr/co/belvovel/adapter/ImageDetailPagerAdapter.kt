/*
 * Builds each page of the full-screen pager on demand: instantiateItem inflates a page, starts a
 * Glide load through ImageUtils and adds the page to the container. The page view itself is the
 * key that isViewFromObject matches by identity and that destroyItem removes. The image address is
 * built from companyNo and the image's fileName.
 */
package kr.co.belvovel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import kr.co.belvovel.R
import kr.co.belvovel.model.StoreDetail
import kr.co.belvovel.utils.ImageUtils

/**
 * Full-screen photo pages, each showing the original file.
 */
class ImageDetailPagerAdapter(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val images: ArrayList<StoreDetail.CompanyImg>,
    private val companyNo: Int
) : PagerAdapter() {

    override fun getCount(): Int = images.size

    /**
     * instantiateItem returns the page view as its key, so comparing by identity is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.item_image_detail, container, false)
        // Loads fileName, while the store pager loads fileThumb. The no-image drawable shows
        // during the load and stays if the load fails.
        ImageUtils.displayImageFromUrl(
            context,
            "http://images.example/company/$companyNo/${images[position].fileName}",
            view.findViewById(R.id.item_image_detail_img),
            ContextCompat.getDrawable(context, R.drawable.no_img_02)
        )
        // PagerAdapter leaves adding the page to the container to instantiateItem; without this
        // line the page would never appear.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
