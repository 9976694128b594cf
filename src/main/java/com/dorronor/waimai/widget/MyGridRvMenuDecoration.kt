/*
 * Shares the spacing between neighbouring grid columns so that every cell gives up the same total
 * width, and adds half the spacing below each cell.
 */
package com.dorronor.waimai.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Even gaps between the cells of a grid list. */
class MyGridRvMenuDecoration(private val spacing: Int, private val rv: RecyclerView) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val span = (rv.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = parent.getChildAdapterPosition(view) % span
        // E.g. span 4, spacing 20: column 0 gets left 0 and right 15, column 1 left 5 and right
        // 10, so each neighbouring pair sums to 20 and each cell loses 15.
        outRect.left = spacing * column / span
        outRect.right = spacing - spacing * (column + 1) / span
        outRect.bottom = spacing / 2
    }
}
