/*
 * Draws one row per sort title and remembers the tapped index. A tap highlights that row, closes
 * the popup, and reports the title with the key at the same index in the sort list.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.widget.LinearLayout
import com.dida.user.R
import com.lxj.xpopup.impl.PartShadowPopupView

/** The sort popup of the home shop list: one row per order, titles and keys matched by index. */
class WaiMaiShopSortPopWin(ctx: Context) : PartShadowPopupView(ctx) {
    private var listener: ((CharSequence?, String) -> Unit)? = null
    private var titles: List<String> = emptyList()
    private var sorts: List<String> = emptyList()
    /**
     * Starts at 0, so the first order is highlighted before any tap.
     */
    private var current = 0

    override fun getImplLayoutId() = R.layout.popup_shop_sort

    fun setListener(l: (title: CharSequence?, filter: String) -> Unit) {
        listener = l
    }

    fun setSortTitle(list: List<String>) {
        titles = list
    }

    fun setSortDataList(list: List<String>) {
        sorts = list
    }

    override fun onCreate() {
        render()
    }

    private fun render() {
        val llSort = findViewById<LinearLayout>(R.id.ll_sort)
        llSort.removeAllViews()
        titles.forEachIndexed { i, title ->
            llSort.addView(popupRow(context, title, i == current) {
                current = i
                render()
                dismiss()
                // sorts needs an entry for every title index, because the key is read by the
                // tapped row's index.
                listener?.invoke(title, sorts[i])
            })
        }
    }
}
