package com.dorronor.waimai.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the live rows: the list gets side margins of spacePx and each row a gap of spacePx above it. */
class LivelistItemDecoration(private val spacePx: Int, recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    init {
        recyclerView.setPadding(spacePx, 0, spacePx, spacePx)
        recyclerView.clipToPadding = false
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = spacePx
    }
}
