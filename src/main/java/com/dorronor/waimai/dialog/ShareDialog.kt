/*
 * Sets up a full-width bottom sheet in its constructor with four buttons. Three share the current
 * ShareItem as a web link through Umeng's ShareAction, and the fourth closes the sheet. setItem
 * has to be called before a share button is tapped. The outcome comes back later as a toast from
 * the listener.
 */
package com.dorronor.waimai.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ShareItem
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/** Shares a ShareItem's link to WeChat, WeChat moments or QQ. */
class ShareDialog(private val activity: Activity) : Dialog(activity) {
    private var item: ShareItem? = null

    /**
     * Reports each outcome as a short toast built on the activity; onStart shows nothing.
     */
    private val listener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {}

        override fun onResult(platform: SHARE_MEDIA?) = toast(R.string.share_success)

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) = toast(R.string.share_fail)

        override fun onCancel(platform: SHARE_MEDIA?) = toast(R.string.取消)
    }

    init {
        // The no-title feature has to be requested before setContentView, which in turn must run
        // before the findViewById calls below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.web_share_dialog)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.tv_share_wechat).setOnClickListener { share(SHARE_MEDIA.WEIXIN) }
        findViewById<View>(R.id.tv_share_moments).setOnClickListener { share(SHARE_MEDIA.WEIXIN_CIRCLE) }
        findViewById<View>(R.id.tv_share_qq).setOnClickListener { share(SHARE_MEDIA.QQ) }
        findViewById<View>(R.id.tv_share_cancel).setOnClickListener { dismiss() }
    }

    fun setItem(item: ShareItem) {
        this.item = item
    }

    private fun share(media: SHARE_MEDIA) {
        // Without an item, the tap neither shares nor closes the dialog.
        val item = item ?: return
        val web = UMWeb(item.url)
        web.title = item.title
        web.description = item.description
        // A null or empty logo falls back to the drawable imageResId; otherwise the logo string is
        // loaded as an image URL.
        web.setThumb(if (item.logo.isNullOrEmpty()) UMImage(activity, item.imageResId) else UMImage(activity, item.logo))
        ShareAction(activity).withMedia(web).setPlatform(media).setCallback(listener).share()
        // Closes right after starting the share rather than waiting for the result.
        dismiss()
    }

    private fun toast(resId: Int) = Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()
}
