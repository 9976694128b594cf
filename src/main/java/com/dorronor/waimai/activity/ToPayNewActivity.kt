package com.dorronor.waimai.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.NumberFormatUtils

/** The pay screen for an order (MONEY, ORDER_ID); whenever it closes it hands BACK_URL back to its caller. */
class ToPayNewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "¥" + NumberFormatUtils.getInstance().format(intent.getDoubleExtra(MONEY, 0.0))
        })
        setResult(RESULT_CANCELED, Intent().putExtra(BACK_URL, intent.getStringExtra(BACK_URL)))
    }

    companion object {
        const val MONEY = "money"
        const val ORDER_ID = "order_id"
        const val BACK_URL = "back_url"
        const val FROM = "from"
        const val TO_WEBVIEW = "to_webview"
    }
}
