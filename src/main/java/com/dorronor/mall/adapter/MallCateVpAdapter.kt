/*
 * setData replaces the icon list and refreshes the pager. instantiateItem builds each page from
 * scratch as a vertical stack of rows, each row a LinearLayout of at most columns cells, and
 * destroyItem removes it again. The object returned for a page is the page view itself, which
 * isViewFromObject relies on.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dida.user.R
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpCategoryBean

/** The pages of the category module: two rows of `columns` icons each, or every icon on one page for style "six". */
class MallCateVpAdapter(private val context: Context, private val columns: Int, private val style: String) : PagerAdapter() {
    private var items: List<HpCategoryBean.ContentBean> = emptyList()
    private var listener: ((View, HpCategoryBean.ContentBean) -> Unit)? = null
    /**
     * Style "six" puts every item on one page, and maxOf(…, 1) keeps the size above zero when the
     * list is empty. Otherwise a page holds two rows, so 5 columns give 10 items.
     */
    private val pageSize get() = if (style == "six") maxOf(items.size, 1) else columns * 2

    fun setData(data: HpCategoryBean) {
        items = data.content ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnCateClickListener(l: (view: View, bean: HpCategoryBean.ContentBean) -> Unit) {
        listener = l
    }

    /**
     * Ceiling division: 23 items with pageSize 10 give 3 pages, the last holding 3 items; an empty
     * list gives 0 pages.
     */
    override fun getCount() = (items.size + pageSize - 1) / pageSize

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        // For page 2 of 23 items with pageSize 10 this takes indices 20 until 23. With style "six"
        // the single page is still split into rows of columns.
        val pageItems = items.subList(position * pageSize, minOf(items.size, (position + 1) * pageSize))
        pageItems.chunked(columns).forEach { rowItems ->
            val row = LinearLayout(context)
            row.weightSum = columns.toFloat()
            rowItems.forEach { bean ->
                val cell = LayoutInflater.from(context).inflate(R.layout.mall_item_cate, row, false)
                Utils.LoadUrlImage(context, bean.banner, cell.findViewById<ImageView>(R.id.iv_icon))
                cell.findViewById<TextView>(R.id.tv_title).text = bean.title
                // it is the tapped cell view, passed on together with its bean.
                cell.setOnClickListener { listener?.invoke(it, bean) }
                row.addView(cell)
            }
            page.addView(row)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
