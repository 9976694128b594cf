/*
 * Keeps a growing list of items for a RecyclerView. addData appends and redraws every row, each
 * row comes from one text layout holding the item's text, and a tap goes to the last listener set.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.dorronor.common.listener.BaseListener

/** A plain list of items, each shown as its toString(); a tap reports the position and the item. */
class UniversalItemAdapter<T>(private val ctx: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only grows: nothing here removes items, so passing the same list twice shows each item
     * twice.
     */
    private val items = ArrayList<T>()
    private var listener: BaseListener<T>? = null

    fun setOnItemClickListener(l: BaseListener<T>) {
        listener = l
    }

    fun addData(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_universal_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_item).text = item.toString()
        // The index is read from adapterPosition when the row is tapped, while the item is the one
        // captured at bind; with no listener set the tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition, item) }
    }

    override fun getItemCount() = items.size
}
