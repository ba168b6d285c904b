/*
 * Shows a fullscreen, swipeable gallery of store images passed in through the launching Intent,
 * opening at a chosen index. The Intent extras "companyNo", "image" and "position" feed an
 * ImageDetailPagerAdapter. A close button finishes the screen, and a page-change listener keeps an
 * "n/total" counter in step with the pager.
 */
package kr.co.belvovel.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_image_detail.*

import kr.co.belvovel.R
import kr.co.belvovel.adapter.ImageDetailPagerAdapter
import kr.co.belvovel.model.StoreDetail

class ImageDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag is set before the content view is attached, so the layout is built
        // for a window without the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_image_detail)

        val companyNo = intent.getIntExtra("companyNo", 0)
        // 0 is the default getIntExtra returns when the extra is absent, so it marks a launch
        // without a company number.
        if(companyNo == 0){
            finish()
        }

        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("image") as ArrayList<StoreDetail.CompanyImg>

        val startPosition = intent.getIntExtra("position", 0)

        //뷰 페이저
        image_detail_viewpager.adapter = ImageDetailPagerAdapter(this, getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater, images, companyNo)
        // Passing false jumps straight to startPosition without a scroll animation; for example,
        // position 2 opens on the third image.
        image_detail_viewpager.setCurrentItem(startPosition, false)

        //닫기 버튼
        image_detail_cancel_btn.setOnClickListener {
            finish()
        }

        //페이지 넘버
        image_detail_num.text = (startPosition + 1).toString() + "/" + images.size
        image_detail_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // onPageScrolled reports the leftmost visible page, so the counter changes while a
                // drag is still in progress. The counter is 1-based: position 2 with 5 images
                // reads "3/5".
                image_detail_num.text = (position + 1).toString() + "/" + images.size
            }

            override fun onPageSelected(position: Int) {

            }
        })

    }
}
