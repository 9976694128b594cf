package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView of the deprecated same-city module; kept only so its builder compiles. */
class RecommendWrapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val headers = ArrayList<View>()

    fun addHeaderView(view: View) {
        headers.add(view)
    }
}
