/*
 * Builds a dialog with no title. Its body comes from the caller's contentView function, which gets
 * the container so it can inflate against it, and there are share and close buttons. Share turns
 * the optional ShareInfoBean into a ShareItem, opens ShareDialog and then closes this dialog.
 */
package com.dorronor.mall.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.dorronor.mall.model.ShareInfoBean
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem

/** Shows a bargain or group-buy card (built by contentView in the dialog's container) and shares it. */
class ActivityDetailDialog(
    private val activity: Activity,
    contentView: (root: ViewGroup) -> View,
    private val shareInfo: ShareInfoBean?
) : Dialog(activity) {
    init {
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.mall_activity_detail_dialog)
        val container = findViewById<FrameLayout>(R.id.fl_content)
        container.addView(contentView(container))
        findViewById<View>(R.id.tv_detail_share).setOnClickListener { share() }
        findViewById<View>(R.id.tv_detail_close).setOnClickListener { dismiss() }
    }

    private fun share() {
        // Without share info a tap on share does nothing and the dialog stays open.
        val info = shareInfo ?: return
        val item = ShareItem()
        item.logo = info.img
        item.imageResId = R.mipmap.ic_launcher
        item.title = info.title
        item.description = info.desc
        item.url = info.link
        ShareDialog(activity).apply { setItem(item) }.show()
        dismiss()
    }
}
