/*
 * Screen helpers: the status bar height, display metrics that fall back to the system resources
 * when no context is given, and status-bar padding for an immersive title bar.
 */
package com.dorronor.waimai.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import com.dorronor.common.utils.getStatusBarHeight

object ScreenUtils {
    fun getStatusBarSize(activity: Activity): Int = getStatusBarHeight(activity)

    fun getScreenSize(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    /** Moves a title bar drawn under the status bar down by the status bar's height. */
    fun setImmersive(context: Context?, titleBar: View) {
        // Without a context the title bar's own context is used; if neither is an Activity,
        // nothing changes.
        val activity = (context ?: titleBar.context) as? Activity ?: return
        // The height is added to the existing top padding, so calling this twice on one view pads
        // it twice.
        titleBar.setPadding(titleBar.paddingLeft, titleBar.paddingTop + getStatusBarHeight(activity),
            titleBar.paddingRight, titleBar.paddingBottom)
    }
}
