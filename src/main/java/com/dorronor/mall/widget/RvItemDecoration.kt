package com.dorronor.mall.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A gap of `spacing` dp around each item; with `includeEdge` false the outer edges get none. */
class RvItemDecoration(context: Context, spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
    private val space = dp2px(spacing, context) / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
        if (!includeEdge) {
            outRect.left = if (parent.getChildAdapterPosition(view) % 2 == 0) 0 else space
        }
    }
}
