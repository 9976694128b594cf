/*
 * Shows live rooms as rows with a cover, title, shop name and view count, plus a follow toggle
 * whose state comes from each item's is_subscribe. The host registers one listener. On a tap it
 * gets the status from before the tap and a callback, and only a true result flips is_subscribe
 * and redraws that row. items is public and changed in place, so setData and addData are the calls
 * that also refresh the view.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorronor.waimai.R
import com.dorronor.waimai.model.LiveListDataBean

/**
 * The live rooms. The follow button reports ("tv_attention", shop id, current follow status, callback);
 * when the callback says it succeeded the row shows the new state.
 */
class LiveListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows reflect direct changes to this list only after a notify call.
     */
    val items = ArrayList<LiveListDataBean.LiveItem>()
    private var listener: ((actionType: String, shopId: String, status: String, callback: (Boolean) -> Unit) -> Unit)? = null

    fun setOnClickListener(l: (actionType: String, shopId: String, status: String, callback: (Boolean) -> Unit) -> Unit) {
        listener = l
    }

    /**
     * Clears the list, then lets addData do the append and the full refresh.
     */
    fun setData(list: List<LiveListDataBean.LiveItem>) {
        items.clear()
        addData(list)
    }

    fun addData(list: List<LiveListDataBean.LiveItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_live, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val v = holder.itemView
        Glide.with(context).load(item.photo).into(v.findViewById<ImageView>(R.id.ivLiveCover))
        v.findViewById<TextView>(R.id.tvLiveTitle).text = item.title
        v.findViewById<TextView>(R.id.tvLiveShop).text = item.shop_name
        // A null view count shows as "0".
        v.findViewById<TextView>(R.id.tvLiveViews).text = context.getString(R.string.live_views_format, item.views ?: "0")
        val attention = v.findViewById<TextView>(R.id.tv_attention)
        // Any value other than "1", including "0", counts as not following.
        val following = "1" == item.is_subscribe
        attention.isSelected = following
        attention.setText(if (following) R.string.live_followed else R.string.live_follow)
        attention.setOnClickListener {
            // With no listener set, the tap does nothing. For example, a row with is_subscribe "1"
            // sends "1", and a true callback stores "0".
            listener?.invoke("tv_attention", item.shop_id, item.is_subscribe) { ok ->
                if (ok) {
                    // Flips from the state read at bind time, then rebinding the row updates its
                    // text and selected look.
                    item.is_subscribe = if (following) "0" else "1"
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }
    }

    override fun getItemCount() = items.size
}
