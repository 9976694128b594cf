package com.dorronor.mall.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dida.user.R
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.HomeShopItems

/**
 * The nearby shop list: logo, name, score and sales, delivery terms, and the shop's offers unless
 * style is "0". A row opens the shop.
 */
class RvNearbyAdapter(context: Context, private val style: String?) : BaseRvAdapter<HomeShopItems.ItemsBean>(context) {

    override fun getLayoutResourceId(viewType: Int) = R.layout.waimai_item_shop

    fun addItemDataList(list: List<HomeShopItems.ItemsBean>?) {
        addData(list)
    }

    fun clear() {
        clearData()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        bindShop(context, holder, item)
        val youhui = item.youhui?.joinToString("  ") ?: ""
        holder.setText(youhui, R.id.tv_youhui)
        holder.setVisibility(if (style == "0" || youhui.isEmpty()) View.GONE else View.VISIBLE, R.id.tv_youhui)
        holder.itemView.setOnClickListener { context.startActivity(ShopActivity.buildSelectProductIntent(context, item.shop_id, "")) }
    }
}

/** Binds a shop's logo, name, score, sales and delivery terms into a shop row. */
internal fun bindShop(context: Context, holder: BaseViewHolder, item: HomeShopItems.ItemsBean) {
    Utils.LoadUrlImage(context, item.logo, holder.getView<ImageView>(R.id.iv_logo))
    holder.setText(item.title, R.id.tv_title)
    holder.setText(context.getString(R.string.modules_score, item.score) + "  " +
            context.getString(R.string.modules_sold, item.orders), R.id.tv_score)
    holder.setText(context.getString(R.string.modules_shop_info, item.min_amount, item.pei_amount,
            listOfNotNull(item.pei_time, item.juli_label).joinToString(" ")), R.id.tv_info)
}
