/*
 * setData either replaces the rows or appends to them, then redraws the whole list. Each row shows
 * an order's title, status label, time and amount after a yuan sign.
 */
package com.dorronor.mall.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.dorronor.mall.model.OrderItemBean

/** The rows of an order list. */
class OrderListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<OrderItemBean>()

    fun setData(list: List<OrderItemBean>, append: Boolean) {
        // append true adds the next page after the current rows; false starts over, so an empty
        // list with false clears the screen.
        if (!append) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_order, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val v = holder.itemView
        v.findViewById<TextView>(R.id.tvOrderTitle).text = item.title
        v.findViewById<TextView>(R.id.tvOrderStatus).text = item.status_label
        v.findViewById<TextView>(R.id.tvOrderTime).text = item.dateline
        v.findViewById<TextView>(R.id.tvOrderAmount).text = "¥" + item.amount
    }

    override fun getItemCount() = items.size
}
