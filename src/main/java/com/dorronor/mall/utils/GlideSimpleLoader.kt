/*
 * Bridges ImageWatcher to Glide: each load goes into a CustomTarget that passes success and
 * failure on to the viewer's callback.
 */
package com.dorronor.mall.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.ielse.imagewatcher.ImageWatcher

/** Loads the image viewer's photos with Glide. */
class GlideSimpleLoader : ImageWatcher.Loader {
    override fun load(context: Context, uri: Uri, lc: ImageWatcher.LoadCallback) {
        // Glide.with(context) ties the request to that context's lifecycle, so leaving the screen
        // can cancel it before either callback runs.
        Glide.with(context).load(uri).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                lc.onResourceReady(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                lc.onLoadFailed(errorDrawable)
            }

            // Nothing to release here, because the drawable is only handed to the callback and
            // never kept.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }
}
