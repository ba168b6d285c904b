package kr.co.belvovel.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide

object ImageUtils {

    /**
     * Loads url into imageView; placeholder shows while loading and on error.
     */
    fun displayImageFromUrl(context: Context, url: String, imageView: ImageView, placeholder: Drawable?) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }
}
