/*
 * The shared bindShop function fills each recommended shop card from this adapter's context,
 * holder and item; this class only adds the click that passes the position and item to the
 * listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import com.dida.user.R
import com.dorronor.mall.adapter.bindShop
import com.dorronor.waimai.model.HomeShopItems

/** The recommended shops as pager cards; a card reports its click. */
class HomeRecommendShopAdapter(context: Context) : BaseRvAdapter<HomeShopItems.ItemsBean>(context) {

    override fun getLayoutResourceId(viewType: Int) = R.layout.waimai_item_recommend_shop

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        bindShop(context, holder, item)
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }
}
