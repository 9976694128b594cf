/*
 * A vertical menu header that inflates its own layout, shows an icon and title, and lists menu
 * entries in a four-column grid backed by WebViewMenuAdapter. Item taps from the adapter and taps
 * on the back view both go to the single onItemClick listener with a from tag, while close has its
 * own listener. The adapter's callback reads onItemClick at tap time, so a listener set after
 * construction is still reached, and taps before one is set are ignored.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.WebViewMenuAdapter

/**
 * A page's top menu: icon, title, a grid of items, back and close. An item tap reports
 * (position, item, "menu"); back reports (-1, an empty item, "back").
 */
class WebViewMenuTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val tvTitle: TextView
    private val ivIcon: ImageView
    private val menuAdapter = WebViewMenuAdapter(context)
    private var onItemClick: ((position: Int, item: HpCategoryBean.ContentBean, from: String) -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.web_view_menu_title, this, true)
        tvTitle = findViewById(R.id.tv_menu_title)
        ivIcon = findViewById(R.id.iv_menu_icon)
        findViewById<RecyclerView>(R.id.rv_menu).run {
            layoutManager = GridLayoutManager(context, 4)
            adapter = menuAdapter
        }
        menuAdapter.onItemClick = { position, item -> onItemClick?.invoke(position, item, "menu") }
        findViewById<View>(R.id.tv_menu_back).setOnClickListener {
            // Back sends position -1 and a new empty item, so a caller tells it apart from a menu
            // tap by the "back" tag or the negative position.
            onItemClick?.invoke(-1, HpCategoryBean.ContentBean(), "back")
        }
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun setIvIcon(icon: String?) {
        Utils.LoadUrlImage(context, icon, ivIcon)
    }

    fun setMenuData(list: MutableList<HpCategoryBean.ContentBean>) {
        // The list goes straight to the adapter's setData; the grid shows whatever the adapter
        // does with it.
        menuAdapter.setData(list)
    }

    fun setOnCloseClickListener(listener: () -> Unit) {
        // Each call replaces the close view's click listener, so only the last one set runs.
        findViewById<View>(R.id.tv_menu_close).setOnClickListener { listener() }
    }

    fun setOnItemClickListener(listener: (position: Int, item: HpCategoryBean.ContentBean, from: String) -> Unit) {
        onItemClick = listener
    }
}
