package com.dorronor.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.dorronor.common.activity.CommonOrderListActivity
import com.dorronor.common.activity.ModifyPasswordActivity
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.activity.WebActivity

/**
 * Opens a link the server gives. Native links have the scheme "jhapp":
 * jhapp://order?type=18|19|20|21 (CommonOrderListActivity's order types), jhapp://modify_password,
 * jhapp://qianggou (my rush-buy), jhapp://pintuan (my group-buy). Any other link opens in WebActivity.
 */
object JHRoute {
    private const val SCHEME = "jhapp://"

    @JvmStatic
    fun isNativeLink(url: String?): Boolean = url?.startsWith(SCHEME) == true

    @JvmStatic
    fun route(link: String?) {
        if (link.isNullOrEmpty()) return
        val context: Context = ActivityUtils.getTopActivity() ?: com.blankj.utilcode.util.Utils.getApp()
        val intent = if (isNativeLink(link)) {
            nativeIntent(context, Uri.parse(link)) ?: return
        } else {
            WebActivity.buildIntentWithoutFlag(context, link)
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun nativeIntent(context: Context, uri: Uri): Intent? = when (uri.host) {
        "order" -> CommonOrderListActivity.buildIntent(context, uri.getQueryParameter("type")?.toIntOrNull() ?: CommonOrderListActivity.ORDER_TYPE_WAIMAI)
        "modify_password" -> Intent(context, ModifyPasswordActivity::class.java)
        "qianggou" -> Intent(context, MyQianggouActivity::class.java)
        "pintuan" -> Intent(context, MyPintuanActivity::class.java)
        else -> null
    }
}
