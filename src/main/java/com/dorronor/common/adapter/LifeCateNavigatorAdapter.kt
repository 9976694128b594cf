package com.dorronor.common.adapter

import android.content.Context

import com.dorronor.common.model.HpCateInfoBean

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * The life component's tabs (chosen categories, or the fixed titles of the "life" mode); a tap
 * reports the tab's item and index. While notSelectFlag is set no tab is drawn as selected.
 */
class LifeCateNavigatorAdapter : CommonNavigatorAdapter() {
    private val data = ArrayList<HpCateInfoBean.HpSubCateInfoBean>()
    private var onCateSelectListener: ((HpCateInfoBean.HpSubCateInfoBean, Int) -> Unit)? = null
    var notSelectFlag = false

    fun addData(list: List<HpCateInfoBean.HpSubCateInfoBean>?) {
        list?.let { data.addAll(it) }
    }

    fun clearData() {
        data.clear()
    }

    fun setOnCateSelectListener(listener: (HpCateInfoBean.HpSubCateInfoBean, Int) -> Unit) {
        onCateSelectListener = listener
    }

    override fun getCount(): Int = data.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = object : SimplePagerTitleView(context) {
            override fun onSelected(index: Int, totalCount: Int) {
                if (notSelectFlag) super.onDeselected(index, totalCount) else super.onSelected(index, totalCount)
            }
        }
        return tabTitleView(view, data[index].title) { onCateSelectListener?.invoke(data[index], index) }
    }
}
