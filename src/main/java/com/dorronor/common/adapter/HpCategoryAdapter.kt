/*
 * Lists parent categories with one of them marked as selected by position. A tap moves the mark,
 * redraws all rows and then tells the listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView

import com.dida.user.R
import com.dorronor.common.model.HpCateInfoBean

/** The category chooser's parent categories; the tapped one is marked and reported. */
class HpCategoryAdapter(context: Context) : BaseRvAdapter<HpCateInfoBean>(context) {
    /**
     * Starts at 0, so the first row is marked before any tap; it is not reset when the data
     * changes.
     */
    private var selectedPosition = 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.getView<TextView>(R.id.tv_name).text = item.title
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
            listener?.onItemClick(position, item)
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.item_hp_cate_name_layout
}
