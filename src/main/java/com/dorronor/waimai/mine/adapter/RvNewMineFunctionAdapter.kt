/*
 * Renders a fixed list of function entries given at construction, each an icon loaded with Glide
 * and a label. A tap routes through JHRoute using the entry's link. The list is held as passed and
 * cannot be replaced, so showing a new list takes a new adapter.
 */
package com.dorronor.waimai.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MineFunctionBean

/** One list of the mine tab's functions; a tap opens the function's link. */
class RvNewMineFunctionAdapter(private val context: Context, private val items: List<MineFunctionBean.Item>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mine_function, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        Glide.with(context).load(item.photo).into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        holder.itemView.findViewById<TextView>(R.id.tvLabel).text = item.title
        // The link comes from the item bound here and may be null.
        holder.itemView.setOnClickListener { JHRoute.route(item.link) }
    }

    override fun getItemCount() = items.size
}
