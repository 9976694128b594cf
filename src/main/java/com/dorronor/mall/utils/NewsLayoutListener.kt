package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.NewsCategory
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Once the news module is laid out, joins NewsCategory to its views; a category switch then scrolls
 * the page back to the module's top, kept on every layout pass since modules above it can still
 * change height.
 */
class NewsLayoutListener(
    private val rootView: View,
    private val parent: ViewGroup,
    private val magicIndicator: MagicIndicator,
    private val rvContent: RecyclerView,
    private val refreshLayout: SmartRefreshLayout,
    private val data: NewsComponent
) : ViewTreeObserver.OnGlobalLayoutListener {

    private var newsCategory: NewsCategory? = null
    private var observer: ViewTreeObserver? = null

    override fun onGlobalLayout() {
        // A page reload removes the module: the listener then leaves the window's observer, which
        // it joined when the module was attached.
        if (!rootView.isAttachedToWindow) {
            observer?.removeOnGlobalLayoutListener(this)
            return
        }
        observer = rootView.viewTreeObserver
        val newsCategory = newsCategory
            ?: NewsCategory(rootView.context, magicIndicator, rvContent, refreshLayout, data).also { newsCategory = it }
        var top = rootView.top
        var view: View = parent
        while (view !is NestedScrollView) {
            top += view.top
            view = view.parent as? View ?: return
        }
        newsCategory.setNestedScrollView(view, top)
    }
}
