/*
 * Builds the category popup from plain TextView rows made by popupRow. The popup keeps the
 * first-level list and the index of the highlighted entry. render rebuilds both columns from that
 * state. Tapping a first-level row only moves the highlight. Tapping a second-level row closes the
 * popup and reports a title and category id. Data may arrive before or after the views exist:
 * onCreate renders whatever was set earlier, and later sets render at once.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dida.user.R
import com.dorronor.waimai.model.HomeCategory
import com.lxj.xpopup.impl.PartShadowPopupView

/** Rows of text for the shop-list popups; the chosen one in the accent colour. */
internal fun popupRow(ctx: Context, text: CharSequence?, selected: Boolean, onClick: () -> Unit): TextView {
    val tv = TextView(ctx)
    tv.text = text
    tv.textSize = 14f
    tv.gravity = Gravity.CENTER_VERTICAL
    val pad = dp2px(12, ctx).toInt()
    tv.setPadding(pad, pad, pad, pad)
    tv.setTextColor(Color.parseColor(if (selected) "#FF4D5B" else "#333333"))
    tv.setOnClickListener { onClick() }
    return tv
}

/** The category popup of the home shop list: first-level categories, and the chosen one's children. */
class WaiMaiShopCategoryPopWin(ctx: Context) : PartShadowPopupView(ctx) {
    private var listener: ((CharSequence?, String) -> Unit)? = null
    private var primary: List<HomeCategory.ItemsBean> = emptyList()
    /**
     * Index into primary of the highlighted first-level category; only a first-level tap or a new
     * list changes it.
     */
    private var current = 0
    /**
     * Stays false until onCreate, when the layout's columns can be found; render must not run
     * before then.
     */
    private var created = false

    override fun getImplLayoutId() = R.layout.popup_shop_category

    fun setListener(l: (title: CharSequence?, cateId: String) -> Unit) {
        listener = l
    }

    fun setPrimaryDataList(items: List<HomeCategory.ItemsBean>?) {
        primary = items ?: emptyList()
        // A new list moves the highlight back to the first category, so an old index never points
        // past the new list.
        current = 0
        if (created) render()
    }

    override fun onCreate() {
        created = true
        render()
    }

    private fun render() {
        val llPrimary = findViewById<LinearLayout>(R.id.ll_primary)
        val llSecondary = findViewById<LinearLayout>(R.id.ll_secondary)
        // Both columns are emptied first, because render runs again on every first-level tap.
        llPrimary.removeAllViews()
        llSecondary.removeAllViews()
        primary.forEachIndexed { i, item ->
            llPrimary.addView(popupRow(context, item.title, i == current) {
                current = i
                render()
            })
        }
        // With an empty list, no first-level row exists, and the second column stays empty.
        val parent = primary.getOrNull(current) ?: return
        // "All" of a first-level category, then its children.
        llSecondary.addView(popupRow(context, context.getString(R.string.modules_all), false) { choose(parent.title, parent.cate_id) })
        parent.childrens?.forEach { child ->
            llSecondary.addView(popupRow(context, child.title, false) { choose(child.title, child.cate_id) })
        }
    }

    private fun choose(title: String?, cateId: String?) {
        dismiss()
        // The listener runs after dismiss. A null category id is reported as an empty string,
        // while the title may still be null.
        listener?.invoke(title, cateId ?: "")
    }
}
