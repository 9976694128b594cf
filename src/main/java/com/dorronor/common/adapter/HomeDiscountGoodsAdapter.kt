/*
 * Binds each discount goods item to one card: the photo by URL, the title, and both prices
 * formatted with the same price string resource. A tap passes the card's position and item to the
 * click listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.dida.user.R
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.model.MyDisCountGoodsBean

/** The discount goods: photo, title, price and struck-out old price; a card reports its click. */
class HomeDiscountGoodsAdapter(context: Context) : BaseRvAdapter<MyDisCountGoodsBean.ItemsBean>(context) {

    override fun getLayoutResourceId(viewType: Int) = R.layout.waimai_item_discount_goods

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        Utils.LoadUrlImage(context, item.photo, holder.getView<ImageView>(R.id.iv_photo))
        holder.setText(item.title, R.id.tv_title)
        holder.setText(context.getString(R.string.modules_price_format, item.price), R.id.tv_price)
        val old = holder.getView<TextView>(R.id.tv_old_price)
        old.text = context.getString(R.string.modules_price_format, item.old_price)
        // OR-ing keeps the view's other paint flags, and because the flag is set on every bind, a
        // recycled view shows the strike line the same way each time.
        old.paintFlags = old.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }
}
