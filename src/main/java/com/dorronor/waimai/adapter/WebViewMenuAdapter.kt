/*
 * Lists menu entries, each with an icon loaded from its banner URL through Utils.LoadUrlImage and
 * a title. Taps go to the onItemClick property, which can be set or replaced at any time because
 * it is read at click time.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.waimai.R

/** The items of a page's top menu: icon and title; a tap reports the position and the item. */
class WebViewMenuAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<HpCategoryBean.ContentBean>()
    var onItemClick: ((position: Int, item: HpCategoryBean.ContentBean) -> Unit)? = null

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list leave
     * the rows as they are.
     */
    fun setData(list: List<HpCategoryBean.ContentBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.web_menu_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        Utils.LoadUrlImage(context, item.banner, holder.itemView.findViewById<ImageView>(R.id.iv_menu_item_icon))
        holder.itemView.findViewById<TextView>(R.id.tv_menu_item_title).text = item.title
        // The position is read at tap time, while the item is the one bound here. A null
        // onItemClick ignores the tap.
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition, item) }
    }

    override fun getItemCount() = items.size
}
