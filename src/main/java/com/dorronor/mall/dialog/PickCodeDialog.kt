/*
 * Fills a dialog with no title once, at construction, from a PickCodeInfo: the shop name, a goods
 * line, a formatted time, the code as text and as a 400 by 400 QR bitmap, and a can-pick or
 * cannot-pick status; close only dismisses.
 */
package com.dorronor.mall.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.waimai.R
import com.uuzuche.lib_zxing.activity.CodeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shows a mall order's pick-up code, as text and as a QR code, with the shop, goods and pick-up time. */
class PickCodeDialog(context: Context, info: PickCodeInfo) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.mall_pick_code_dialog)
        findViewById<TextView>(R.id.tv_pick_shop).text = info.shop_title
        findViewById<TextView>(R.id.tv_pick_goods).text =
            context.getString(R.string.mall_pick_goods_format, info.goodsTitle ?: "", info.totalCount)
        findViewById<TextView>(R.id.tv_pick_time).text = context.getString(
            R.string.mall_pick_time_format,
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(info.pickTime))
        )
        findViewById<TextView>(R.id.tv_pick_code).text = info.pickCode
        // With a null or empty code no QR image is made, and the image view keeps what the layout
        // gives it.
        if (!info.pickCode.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_pick_code).setImageBitmap(CodeUtils.createImage(info.pickCode, 400, 400, null))
        }
        findViewById<TextView>(R.id.tv_pick_status).setText(if (info.canPick) R.string.mall_can_pick else R.string.mall_cannot_pick)
        findViewById<View>(R.id.tv_pick_close).setOnClickListener { dismiss() }
    }
}
