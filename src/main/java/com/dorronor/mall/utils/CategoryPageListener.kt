package com.dorronor.mall.utils

import android.graphics.Color
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/** Marks the dot of the shown category page dark and the others light. */
class CategoryPageListener(private val dots: LinearLayout) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        for (i in 0 until dots.childCount) {
            dots.getChildAt(i).setBackgroundColor(Color.parseColor(if (i == position) "#999999" else "#eeeeee"))
        }
    }
}
