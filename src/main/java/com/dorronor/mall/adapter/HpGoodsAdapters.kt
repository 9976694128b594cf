/*
 * One abstract adapter binds every goods row. The twelve subclasses differ only in the layout they
 * pass (large, card or list), the tag format and default button text, and whether they take a
 * button label and a style. Each bind fills the photo, the title, the tag built from sales, the
 * price and a struck-through old price. When a colour is given it then tints the price and the
 * button, and it makes the row and the button open the same link.
 */
package com.dorronor.mall.adapter

import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpListModuleBean

/**
 * The rows of the mall goods modules (rush-buy, group-buy, bargain, recommend): photo, title, tag
 * line, price, old price and a button in the module's colour. style "hide" hides the old price.
 * A row or its button opens the item's link.
 */
abstract class HpGoodsAdapter(
    private val layoutId: Int,
    private val tagFormat: Int,
    private val defaultButton: Int,
    private val color: String?,
    private val button: String? = null,
    private val style: String? = null
) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Public and filled by the caller, who must also notify the adapter.
     */
    val data: MutableList<HpListModuleBean.ItemBean> = ArrayList()

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val ctx = holder.itemView.context
        Utils.LoadUrlImage(ctx, item.photo, holder.getView<ImageView>(R.id.iv_photo))
        holder.setText(item.title, R.id.tv_title)
        // Missing sales show as "0" in the module's tag format.
        holder.setText(ctx.getString(tagFormat, item.sales ?: "0"), R.id.tv_tag)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        tvPrice.text = ctx.getString(R.string.modules_price_format, item.price)
        val tvOld = holder.getView<TextView>(R.id.tv_old_price)
        tvOld.text = ctx.getString(R.string.modules_price_format, item.old_price)
        // OR-ing keeps the view's other paint flags and repeats harmlessly, so rebinding a
        // recycled row gives the same result.
        tvOld.paintFlags = tvOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // Hidden when style is "hide" or the item has no old price, though its text is still set
        // above.
        tvOld.visibility = if (style == "hide" || TextUtils.isEmpty(item.old_price)) View.GONE else View.VISIBLE
        val tvButton = holder.getView<TextView>(R.id.tv_button)
        // A null or empty label falls back to the module's default string, for example
        // modules_rush_buy for the rush-buy adapters, which never pass a label.
        tvButton.text = if (TextUtils.isEmpty(button)) ctx.getString(defaultButton) else button
        // With no colour, the price colour and button background stay as inflated. The colour is
        // fixed per adapter, so every row of one adapter gets the same treatment.
        if (!TextUtils.isEmpty(color)) {
            val c = Utils.parseColor(color)
            tvPrice.setTextColor(c)
            tvButton.background = GradientDrawable().apply {
                setColor(c)
                // 4 dp corners in pixels, which is 12 px at density 3.0.
                cornerRadius = 4 * ctx.resources.displayMetrics.density
            }
        }
        // One listener serves both the row and the button, so both route the same link.
        val open = View.OnClickListener { JHRoute.route(item.link) }
        holder.itemView.setOnClickListener(open)
        tvButton.setOnClickListener(open)
    }
}

/**
 * The three row layouts the subclasses choose from, private to this file.
 */
private val LARGE = R.layout.mall_item_goods_large
private val CARD = R.layout.mall_item_goods_card
private val LIST = R.layout.mall_item_goods_list

/**
 * Rush-buy rows take only a colour. The button falls back to modules_rush_buy, and with style null
 * the old price shows whenever the item has one.
 */
class HpRushBuyLargeAdapter(color: String?) : HpGoodsAdapter(LARGE, R.string.modules_sold, R.string.modules_rush_buy, color)
class HpRushBuyCardAdapter(color: String?) : HpGoodsAdapter(CARD, R.string.modules_sold, R.string.modules_rush_buy, color)
class HpRushBuyListAdapter(color: String?) : HpGoodsAdapter(LIST, R.string.modules_sold, R.string.modules_rush_buy, color)

/**
 * Only the large group-buy row takes a button label; the card and list rows always show
 * modules_group_buy.
 */
class HpGroupBuyLargeAdapter(color: String?, button: String?) :
    HpGoodsAdapter(LARGE, R.string.modules_grouped, R.string.modules_group_buy, color, button)
class HpGroupBuyCardAdapter(color: String?) : HpGoodsAdapter(CARD, R.string.modules_grouped, R.string.modules_group_buy, color)
class HpGroupBuyListAdapter(color: String?) : HpGoodsAdapter(LIST, R.string.modules_grouped, R.string.modules_group_buy, color)

/**
 * Bargain rows accept every option, and their tag uses modules_bargained.
 */
class HpBargainLargeAdapter(style: String?, color: String?, button: String?) :
    HpGoodsAdapter(LARGE, R.string.modules_bargained, R.string.modules_bargain, color, button, style)
class HpBargainCardAdapter(style: String?, color: String?, button: String?) :
    HpGoodsAdapter(CARD, R.string.modules_bargained, R.string.modules_bargain, color, button, style)
class HpBargainListAdapter(style: String?, color: String?, button: String?) :
    HpGoodsAdapter(LIST, R.string.modules_bargained, R.string.modules_bargain, color, button, style)

/**
 * Recommend rows reuse the sold tag of the rush-buy rows, with modules_buy as the default button.
 */
class HpRecommendLargeAdapter(style: String?, color: String?, button: String?) :
    HpGoodsAdapter(LARGE, R.string.modules_sold, R.string.modules_buy, color, button, style)
class HpRecommendCardAdapter(style: String?, color: String?, button: String?) :
    HpGoodsAdapter(CARD, R.string.modules_sold, R.string.modules_buy, color, button, style)
class HpRecommendListAdapter(style: String?, color: String?, button: String?) :
    HpGoodsAdapter(LIST, R.string.modules_sold, R.string.modules_buy, color, button, style)
