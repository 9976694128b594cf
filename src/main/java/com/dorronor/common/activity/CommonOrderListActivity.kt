/*
 * Hosts one order-list fragment, chosen by the integer order_type extra, and sets the toolbar
 * title to match before swapping the fragment into fl_content. Callers should build the intent
 * with buildIntent so that the extra key and the ORDER_TYPE constants line up with what onCreate
 * reads.
 */
package com.dorronor.common.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dida.user.R
import com.dorronor.common.fragment.Run_OrderFragment
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.fragment.TangShiOrderFragment
import com.dorronor.waimai.fragment.WaiMai_OrderFragment

class CommonOrderListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_order_list)
        findViewById<ImageView>(com.dorronor.waimai.R.id.ivBack)
            .setOnClickListener {
                finish()
            }
        // A missing extra defaults to ORDER_TYPE_WAIMAI. Any value other than 19, 20 or 21 also
        // lands in the final else branch, so 42, for example, opens the WaiMai_OrderFragment list.
        val type = intent.getIntExtra("order_type", ORDER_TYPE_WAIMAI)
        val fragment: Fragment
        if (type == ORDER_TYPE_RUN) {
            findViewById<TextView>(com.dorronor.waimai.R.id.tvTitle).setText(R.string.跑腿订单)
            fragment = Run_OrderFragment()
        } else if (type == ORDER_TYPE_MALL) {
            findViewById<TextView>(com.dorronor.waimai.R.id.tvTitle).setText(R.string.商城订单)
            fragment = AllOrderFragment.newInstance(true)
        } else if (type == ORDER_TYPE_TANG_SHI) {
            findViewById<TextView>(com.dorronor.waimai.R.id.tvTitle).setText(R.string.堂食订单)
            fragment = TangShiOrderFragment()
        } else {
            findViewById<TextView>(com.dorronor.waimai.R.id.tvTitle).setText(R.string.外卖订单)
            fragment = WaiMai_OrderFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_content, fragment)
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns.
        transaction.commitNow()

    }

    companion object {

        @JvmField
        val ORDER_TYPE_WAIMAI = 18

        @JvmField
        val ORDER_TYPE_RUN = 19

        @JvmField
        val ORDER_TYPE_MALL = 20

        @JvmField
        val ORDER_TYPE_TANG_SHI = 21

        /**
         * @param orderType 18:外卖、19:跑腿、20:商城 21: 堂食
         */
        @JvmStatic
        fun buildIntent(context: Context, orderType: Int): Intent {
            val intent = Intent(context, CommonOrderListActivity::class.java).apply {
                putExtra("order_type", orderType)
            }
            return intent
        }
    }
}
