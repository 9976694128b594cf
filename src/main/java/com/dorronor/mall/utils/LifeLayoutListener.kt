/*
 * Puts off wiring the life module until its first layout pass. It then removes itself and builds a
 * LifeComponentManager over the root view and the page's scroll view.
 */
package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.dorronor.common.model.LifeComponent
import com.dorronor.common.utils.LifeComponentManager
import com.dorronor.mall.widget.SuperNestedScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Once the life module is laid out, joins LifeComponentManager to its views. */
class LifeLayoutListener(
    private val rootView: View,
    private val nestedScrollView: SuperNestedScrollView,
    refresh: SmartRefreshLayout,
    parent: ViewGroup,
    private val data: LifeComponent
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed before the manager is created, so later layout passes do not build a second one.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        LifeComponentManager(rootView.context, rootView, nestedScrollView, data)
    }
}
