/*
 * Three groups (0 delivery, 1 coupons, 2 business features) each have a list of row titles and a
 * list of keys, set from outside. Each group also has the key chosen in it, where an empty string
 * means none. RefreshAdapter rebuilds all three groups from that state, and each row tap toggles
 * its key and rebuilds. Reset empties the choices and price fields. Confirm reads the prices,
 * closes the popup and reports the three keys and the two prices.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import com.dida.user.R
import com.lxj.xpopup.impl.PartShadowPopupView

/**
 * The filter popup of the home shop list: one choice (or none) in each of delivery, coupons and
 * business features, and a price range. Confirm hands the chosen keys on; reset clears them.
 */
class WaiMaiShopFilterPopWin(ctx: Context) : PartShadowPopupView(ctx) {
    private var listener: ((String, String, String, String, String) -> Unit)? = null
    /**
     * Index g here matches index g in keys and chosen. Each keys list must be at least as long as
     * its titles list, because rows look up keys[g][i] by the title's index.
     */
    private val titles = arrayOf<List<String>>(emptyList(), emptyList(), emptyList())
    private val keys = arrayOf<List<String>>(emptyList(), emptyList(), emptyList())
    /**
     * One key per group; an empty string means nothing is chosen there.
     */
    private val chosen = arrayOf("", "", "")

    override fun getImplLayoutId() = R.layout.popup_shop_filter

    fun setListener(l: (delivery: String, coupons: String, features: String, minPrice: String, maxPrice: String) -> Unit) {
        listener = l
    }

    fun setFilterDeliveryTitle(list: List<String>) { titles[0] = list }
    fun setFilterDelivery(list: List<String>) { keys[0] = list }
    fun setFilterCouponsTitle(list: List<String>) { titles[1] = list }
    fun setFilterCoupons(list: List<String>) { keys[1] = list }
    fun setFilterBizFeatureTitle(list: List<String>) { titles[2] = list }
    fun setFilterBizFeature(list: List<String>) { keys[2] = list }

    override fun onCreate() {
        findViewById<android.view.View>(R.id.tv_reset).setOnClickListener {
            chosen.fill("")
            findViewById<EditText>(R.id.et_min_price).setText("")
            findViewById<EditText>(R.id.et_max_price).setText("")
            // Redraws the groups so the cleared choices lose their highlight.
            RefreshAdapter()
        }
        findViewById<android.view.View>(R.id.tv_confirm).setOnClickListener {
            val min = findViewById<EditText>(R.id.et_min_price).text.toString().trim()
            val max = findViewById<EditText>(R.id.et_max_price).text.toString().trim()
            dismiss()
            // An empty minimum is sent as "0", but an empty maximum stays empty. For example, a
            // blank minimum and a maximum of 30 give ("0", "30"). The prices are passed on as
            // typed text, not parsed.
            listener?.invoke(chosen[0], chosen[1], chosen[2], if (min.isEmpty()) "0" else min, max)
        }
    }

    /** Redraws the three groups with the current choices. */
    fun RefreshAdapter() {
        val groups = intArrayOf(R.id.ll_delivery, R.id.ll_coupons, R.id.ll_features)
        for (g in groups.indices) {
            // Before the popup's layout exists nothing is found, and the redraw stops here without
            // drawing anything.
            val ll = findViewById<LinearLayout>(groups[g]) ?: return
            ll.removeAllViews()
            titles[g].forEachIndexed { i, title ->
                val key = keys[g][i]
                ll.addView(popupRow(context, title, chosen[g] == key) {
                    // Tapping the chosen row clears its group, and tapping another row replaces
                    // the choice. For example, with "a" chosen, tapping "a" gives "" and tapping
                    // "b" gives "b".
                    chosen[g] = if (chosen[g] == key) "" else key
                    RefreshAdapter()
                })
            }
        }
    }
}
