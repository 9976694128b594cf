package com.dorronor.waimai.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/** Loads banner images with Glide; `crop` fills the banner, otherwise the whole image shows. */
class GlideImageLoader(private val crop: Boolean) : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        imageView.scaleType = if (crop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        Glide.with(context).load(path).into(imageView)
    }
}
