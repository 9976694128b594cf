/*
 * Privacy-policy consent dialog sized to the screen width less a 26 dp padding on each side, and
 * not closable by an outside touch. Agreeing runs onAgreeListener and stores false under the Hawk
 * key showPrivacyProtocol. Declining closes the dialog and finishes the host only when it is a
 * MainActivity.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.dida.user.R
import com.dorronor.common.utils.dp2px
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.activity.MainActivity
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.dialog_privacy_protocol_layout.*

class PrivacyProtocolDialog(
    private val mContext: Context,
    private val content: String?,
    private val link: String?,
    var onAgreeListener: (() -> Unit)? = null,
) :
    Dialog(mContext, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_protocol_layout)
        setCanceledOnTouchOutside(false)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val params = window?.attributes
        val padding = dp2px(26, context)
        // Width is the screen width minus the padding on both sides; a 1080 px screen gets 1080
        // less twice the padding.
        params?.width = (screenWidth - 2 * padding).toInt()
        window?.attributes = params
        tvContent.text = content
        tvDisagree.setOnClickListener {
            dismiss()
            // 不同意用户使用本APP隐私政策，结束程序
            val activity = mContext as? MainActivity
            activity?.finish()
        }
        tvAgree.setOnClickListener {
            dismiss()
            onAgreeListener?.invoke()
            Hawk.put("showPrivacyProtocol", false)
        }
        tvProtocol.setOnClickListener {
            // With a null or empty link, tapping the protocol text does nothing.
            if (!link.isNullOrEmpty()) {
                context.startActivity(WebActivity.buildIntent(context, link))
            }
        }
    }
}
