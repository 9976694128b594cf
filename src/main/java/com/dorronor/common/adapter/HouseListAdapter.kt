package com.dorronor.common.adapter

import android.content.Context
import android.view.ViewGroup

import com.dida.user.R
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.dp2px

/** Houses to rent or buy; style "1" scrolls vertically, others horizontally (the caller picks the layout manager). */
class HouseListAdapter(context: Context, val style: String) : BaseRvAdapter<LifeInfoBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindHouseItemData(context, data[position], holder, null)
        holder.itemView.layoutParams.width = if ("1" == style) ViewGroup.LayoutParams.MATCH_PARENT else 280.dp2px(context).toInt()
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_house_layout
}
