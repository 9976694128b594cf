/*
 * Builds the screen from the shared order-list layout, titles it with titleRes and fills it with
 * an AllOrderFragment of kind from. MyPintuanActivity reuses all of this by overriding those two
 * values.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dida.user.R
import com.dorronor.mall.fragment.AllOrderFragment

/** My rush-buy orders, paged. */
open class MyQianggouActivity : AppCompatActivity() {
    protected open val from = "qianggou"
    protected open val titleRes = R.string.我的抢购

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_order_list)
        findViewById<TextView>(R.id.tvTitle).setText(titleRes)
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        // commitNow places the fragment before onCreate returns; on recreation, replace swaps in a
        // fresh fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, AllOrderFragment.ofKind(from)).commitNow()
    }
}
