package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.waimai.model.HomeShopItems
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Once the shop module is laid out: gives it the height of the page below the bars, shows the tabs
 * its style asks for, and hands the bar, list, quick filters and load-more to WaiMaiShopCategory.
 * `popupAnchor` is the bar the popups open under; the list scrolls to the bar before they open.
 */
class ShopLayoutListener(
    private val rootView: View,
    private val mainLayoutHeight: Int,
    private val data: HpShopBean,
    private val parent: ViewGroup,
    private val popupAnchor: View,
    private val shopListBean: ShopListBean?,
    private val rvShops: RecyclerView,
    private val quickFilterOpen: Boolean,
    private val rvThreeMenu: RecyclerView,
    private val srlMain: SmartRefreshLayout,
    private val waimaiData: HomeShopItems?,
    private val titleTabs: View,
    private val waimaiTitle: View
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        rootView.layoutParams = rootView.layoutParams.apply { height = mainLayoutHeight }
        val tabs = when (data.defaultX) {
            "two" -> 2
            "three" -> 3
            "four" -> 4
            else -> 0
        }
        titleTabs.visibility = if (tabs > 0) View.VISIBLE else View.GONE
        if (titleTabs is ViewGroup) {
            for (i in 0 until titleTabs.childCount) {
                titleTabs.getChildAt(i).visibility = if (i < tabs) View.VISIBLE else View.GONE
            }
        }
        val category = WaiMaiShopCategory(rootView.context, waimaiTitle, popupAnchor, data.from ?: "",
                rootView.top + parent.top, waimaiData ?: shopListBean, data.tab_info, data.defaultX)
        category.setRecyclerView(data.youhui ?: "", rvShops)
        category.setRefreshLayout(srlMain)
        category.setThreeMenuRecyclerView(if (quickFilterOpen) data else null, rvThreeMenu)
        (parent.parent as? NestedScrollView)?.let { category.setNestedScrollView(it) }
    }
}
