package com.dorronor.common.adapter

import android.content.Context

import com.dida.user.R
import com.dorronor.common.model.LifeInfoBean

/** Community activities; style "1" is a single-column list, others a grid (the caller picks the layout manager). */
class CommunityListAdapter(context: Context, val style: String) : BaseRvAdapter<LifeInfoBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindCommunityItemData(context, data[position], holder, null, null)
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_community_layout
}
