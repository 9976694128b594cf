/*
 * Feeds the news category tabs to a MagicIndicator navigator. Each index becomes a styled
 * SimplePagerTitleView, and a tap hands the category at that index to the listener the screen set.
 * The styling lives in tabTitleView, which LifeCateNavigatorAdapter also uses.
 */
package com.dorronor.common.adapter

import android.content.Context

import androidx.core.content.ContextCompat

import com.dida.user.R
import com.dorronor.common.model.NewsComponent

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/** The news category tabs; a tap reports the category and its index. */
class CateNavigatorAdapter : CommonNavigatorAdapter() {
    private val data = ArrayList<NewsComponent.CateItem>()
    private var onCateSelectListener: ((NewsComponent.CateItem, Int) -> Unit)? = null

    /**
     * Only appends and does not notify the navigator, so the caller refreshes it after adding.
     */
    fun addData(list: List<NewsComponent.CateItem>?) {
        list?.let { data.addAll(it) }
    }

    fun setOnCateSelectListener(listener: (NewsComponent.CateItem, Int) -> Unit) {
        onCateSelectListener = listener
    }

    override fun getCount(): Int = data.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView =
        tabTitleView(SimplePagerTitleView(context), data[index].title) { onCateSelectListener?.invoke(data[index], index) }
}

/** Styles a tab title of the home page's indicators and gives it its text and tap action. */
internal fun tabTitleView(view: SimplePagerTitleView, title: String?, onClick: () -> Unit): SimplePagerTitleView = view.apply {
    text = title
    // Text size is in sp, since TextView.setTextSize(float) uses that unit; the two colors are
    // what the title shows when deselected and when selected.
    textSize = 15f
    normalColor = ContextCompat.getColor(context, R.color.life_tab_normal)
    selectedColor = ContextCompat.getColor(context, R.color.life_tab_selected)
    setOnClickListener { onClick() }
}
