/*
 * Glide target for saving an image to the gallery. A loaded bitmap goes to MediaStore, and a toast
 * reports success or failure. A failed load only shows the failure toast.
 */
package com.dorronor.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dorronor.mall.ToastUtil
import com.dorronor.waimai.R

/** Saves the loaded image to the gallery and tells whether it worked. */
class SaveBitmapTarget(private val context: Context) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // insertImage returns a null URI when the write fails. The title comes from the current
        // time in milliseconds.
        val uri = MediaStore.Images.Media.insertImage(context.contentResolver, resource, "img_" + System.currentTimeMillis(), null)
        ToastUtil.show(if (uri != null) R.string.web_image_saved else R.string.web_image_save_failed)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        ToastUtil.show(R.string.web_image_save_failed)
    }

    /**
     * Nothing to release, because the bitmap is not kept after it is saved.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
