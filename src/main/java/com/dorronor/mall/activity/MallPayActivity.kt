/*
 * Holds the extra keys of the pay screen and buildIntent, which packs the order id, the amount as
 * a Double and the deadline in milliseconds into one intent.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The mall order's pay screen. */
class MallPayActivity : AppCompatActivity() {
    companion object {
        const val ORDER_ID = "order_id"
        const val AMOUNT = "amount"
        const val DEADLINE = "deadline"

        /**
         * The deadline goes in as a Long, so it must be read back with getLongExtra under
         * DEADLINE.
         */
        fun buildIntent(context: Context, orderId: String?, amount: Double, deadlineMillis: Long): Intent =
            Intent(context, MallPayActivity::class.java)
                .putExtra(ORDER_ID, orderId).putExtra(AMOUNT, amount).putExtra(DEADLINE, deadlineMillis)
    }
}
