/*
 * Shows second-hand listings from LifeInfoBean items in one of two row designs, chosen for the
 * whole list by the style passed in: "1" uses bindSecondHandItemData, anything else the design
 * bound here. getItemViewType, onBindViewHolder and getLayoutResourceId must agree on the same two
 * view type constants. The second design builds a spannable title whose category prefix is a
 * tappable rounded badge.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dida.user.R
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.RoundBackgroundColorSpan
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.sp2px
import com.dorronor.common.utils.toIntValue

class SecondHandListAdapter(context: Context, val style: String) :
    BaseRvAdapter<LifeInfoBean>(context) {
    companion object {
        private const val VIEW_TYPE_STYLE_1 = 18
        private const val VIEW_TYPE_STYLE_2 = 19
    }

    /**
     * Defaults to a no-op lambda. Because the call uses ?.invoke, setting it to null only silences
     * category taps.
     */
    var onCategoryClickListener: ((LifeInfoBean) -> Unit)? = { }

    /**
     * The result depends only on style, so every position in one adapter gets the same type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (style) {
            "1" -> VIEW_TYPE_STYLE_1
            else -> VIEW_TYPE_STYLE_2
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_TYPE_STYLE_1 -> bindSecondHandItemData(context, item, holder)
            else -> bindSecondHand2ItemData(item, holder)
        }
        holder.itemView.setOnClickListener {

        }
    }

    private fun bindSecondHand2ItemData(item: LifeInfoBean, holder: BaseViewHolder) {
        Utils.LoadStrPicture(context, item.thumb, holder.getView<ImageView>(R.id.iv_picture))
        Utils.LoadStrPicture(context, item.face, holder.getView<ImageView>(R.id.iv_icon))
        holder.getView<TextView>(R.id.tv_contact_name).text = item.nickname
        holder.getView<TextView>(R.id.tv_price).text = item.inherent_attr?.price?.moneyFormat()
        holder.getView<TextView>(R.id.tv_time).text = item.format_dateline

        //bind title
        val title = SpannableStringBuilder(item.cate_title)
        // The badge and click spans are added only when cate_title is not empty, and cover exactly
        // its characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps the item title appended next outside both
        // spans.
        title.takeIf { it.isNotEmpty() }?.let {
            val bgColor =
                ContextCompat.getColor(context, R.color.color_4374A9)
            val backgroundColorSpan =
                RoundBackgroundColorSpan(bgColor, sp2px(12, context), bgColor, dp2px(2, context),
                    dp2px(3, context).toInt(), 0, false, dp2px(1, context))
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onCategoryClickListener?.invoke(item)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            it.setSpan(backgroundColorSpan, 0, it.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.setSpan(clickableSpan, 0, it.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        title.append(" " + item.title + " ")
        val hongbaoId = item.hongbao?.hongbao_id?.toIntValue()
        // A null result, or an id of 0 or less, adds no icon. Only a positive id appends the
        // hongbao image.
        if (hongbaoId != null && hongbaoId > 0) {
            val span = ImageSpan(context, R.mipmap.icon_hongbao)
            // The single space is the character that the ImageSpan draws over.
            title.append(" ", span, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.getView<TextView>(R.id.tv_title).apply {
            text = title
            // Without LinkMovementMethod, the ClickableSpan would never receive taps, and the
            // category badge would not respond.
            this.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (VIEW_TYPE_STYLE_1 == viewType) R.layout.list_item_second_hand_layout else R.layout.list_item_second_hand2_layout
    }
}
