/*
 * Uses the shared goods row layouts but fills them its own way. The tag line gets the shop name,
 * the old-price field gets the sold count, and the button always reads modules_buy. Tapping a row
 * starts ShopActivity with the shop and product ids.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.widget.ImageView
import com.dida.user.R
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.waimai.activity.ShopActivity

/** The waimai recommended products: big rows for style "big", list rows otherwise; a row opens its shop at the product. */
class HpRecommendProductAdapter(context: Context, private val style: String?) : BaseRvAdapter<HpRecommendProduct.ProductBean>(context) {

    /**
     * Any style other than "big", null included, uses the list layout.
     */
    override fun getLayoutResourceId(viewType: Int) =
        if (style == "big") R.layout.mall_item_goods_large else R.layout.mall_item_goods_list

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        Utils.LoadUrlImage(context, item.photo, holder.getView<ImageView>(R.id.iv_photo))
        holder.setText(item.title, R.id.tv_title)
        holder.setText(item.shop_title, R.id.tv_tag)
        holder.setText(context.getString(R.string.modules_price_format, item.price), R.id.tv_price)
        // Missing sales show as "0".
        holder.setText(context.getString(R.string.modules_sold, item.sales ?: "0"), R.id.tv_old_price)
        holder.setText(context.getString(R.string.modules_buy), R.id.tv_button)
        holder.itemView.setOnClickListener {
            context.startActivity(ShopActivity.buildSelectProductIntent(context, item.shop_id, item.product_id))
        }
    }
}
