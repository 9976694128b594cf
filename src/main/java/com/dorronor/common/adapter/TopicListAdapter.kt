/*
 * Lists topic posts from LifeInfoBean items in one of two row designs, chosen for the whole list
 * by style. "1" passes binding to bindLifeItemData along with the listeners, the image viewer,
 * this adapter and commentType. Any other value uses the compact row bound here: category, author,
 * comment count, time and content, with type and hongbao icons in a separate view.
 */
package com.dorronor.common.adapter

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import com.dida.user.R
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.utils.GlideSimpleLoader

class TopicListAdapter(context: Context,
                       val style: String,
                       private val commentType: String?) :
    BaseRvAdapter<LifeInfoBean>(context) {
    companion object {
        private const val VIEW_TYPE_STYLE_1 = 18
        private const val VIEW_TYPE_STYLE_2 = 19
    }

    /**
     * Style "1" rows receive these listener values when they are bound, so a later replacement
     * reaches existing rows only after they rebind. The compact row instead reads
     * onCateClickListener at tap time.
     */
    var onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)? = { _, _ -> }
    var onCateClickListener: ((LifeInfoBean) -> Unit)? = { }
    var onImageClickListener: ((LifeInfoBean) -> Unit)? = { }

    /**
     * This is non-null only when the context is an Activity; otherwise null is passed on to
     * bindLifeItemData.
     */
    private val imageWatcher: ImageWatcherHelper? = (context as? Activity)?.let {
        ImageWatcherHelper.with(
            it,
            GlideSimpleLoader()
        )
    }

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
            VIEW_TYPE_STYLE_1 -> bindLifeItemData(
                context, item, holder, onTagClickListener,
                onCateClickListener, onImageClickListener, imageWatcher, this, commentType
            )
            else -> bindLife2ItemData(item, holder)
        }
        holder.itemView.setOnClickListener {

        }
    }

    private fun bindLife2ItemData(item: LifeInfoBean, holder: BaseViewHolder) {
        val tvTag = holder.getView<TextView>(R.id.tv_tag)
        tvTag.text = item.cate_title
        tvTag.setOnClickListener { onCateClickListener?.invoke(item) }
        holder.getView<TextView>(R.id.tv_name).text = item.nickname
        holder.getView<TextView>(R.id.tv_comment_count).text =
            context.getString(R.string.comment_count_format, item.comments)
        holder.getView<TextView>(R.id.tv_update_time).text = item.format_dateline
        holder.getView<TextView>(R.id.tv_title).text = "${item.content} "
        //bind type
        val span: ImageSpan? = when {
            "1" == item.type -> ImageSpan(context, R.mipmap.icon_pho)
            "2" == item.type -> ImageSpan(context, R.mipmap.icon_paly)
            else -> null
        }
        // Icons are drawn over single-space placeholders, with the type icon first and then the
        // hongbao icon. For example, type "2" with a hongbao id of 5 shows the play icon, then the
        // hongbao icon. With neither, tv_img gets empty text.
        val sb = SpannableStringBuilder()
        if (span != null) {
            sb.append(" ", span, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val hongbaoId = item.hongbao?.hongbao_id?.toIntValue()
        if (hongbaoId != null && hongbaoId > 0) {
            val hbSpan = ImageSpan(context, R.mipmap.icon_hongbao)
            sb.append(" ", hbSpan, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.getView<TextView>(R.id.tv_img).text = sb
    }

    /**
     * Style "1" rows inflate list_item_life_layout for bindLifeItemData. All others inflate
     * list_item_life2_layout, whose view ids bindLife2ItemData reads.
     */
    override fun getLayoutResourceId(viewType: Int): Int {
        return if (VIEW_TYPE_STYLE_1 == viewType) R.layout.list_item_life_layout else R.layout.list_item_life2_layout
    }
}
