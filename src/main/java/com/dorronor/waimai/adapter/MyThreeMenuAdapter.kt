/*
 * Draws one tappable label per quick filter and keeps its colour in step with the static
 * FilterBean list, which is shared state. A tap toggles the key there and redraws the row. It then
 * calls the listener, so the listener already sees the updated filters.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.model.HpShopBean
import com.dorronor.waimai.model.FilterBean

/** The quick filters above the home shop list: a tap turns the filter's key on or off in FilterBean. */
class MyThreeMenuAdapter(private val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {
    private var data: List<HpShopBean.QuickFilterBean.ContentBean> = emptyList()
    private var listener: (() -> Unit)? = null

    fun setOnItemClickListener(l: () -> Unit) {
        listener = l
    }

    fun setData(list: List<HpShopBean.QuickFilterBean.ContentBean>) {
        // Keeps the given list as passed, without copying it.
        data = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_three_menu, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val tv = holder.getView<TextView>(R.id.tv_menu)
        tv.text = item.title
        // Red #FF4D5B marks a key present in FilterBean and #333333 one that is absent. A key "x"
        // not yet chosen turns red after one tap.
        tv.setTextColor(Color.parseColor(if (FilterBean.has(item.key)) "#FF4D5B" else "#333333"))
        tv.setOnClickListener {
            FilterBean.toggle(item.key)
            notifyItemChanged(position)
            listener?.invoke()
        }
    }
}
