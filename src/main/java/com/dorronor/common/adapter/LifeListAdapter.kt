/*
 * Binds one LifeInfoBean into the views of a recycled BaseViewHolder for several list styles, one
 * top-level function per style, which an adapter calls for each item. They share helpers: setTags
 * rebuilds the tag chips through getTagView and getTagBackground, getCommentView and
 * getTotalCommentView build the comment rows, and doShare opens the share dialog. Holders are
 * reused, so views whose data may be missing are cleared or hidden before new values are written.
 * Click handlers capture the bound item and forward it to listeners supplied by the caller. Follow
 * and like first check Api.TOKEN, and their request callbacks refresh the whole adapter.
 */
package com.dorronor.common.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dida.user.R
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.model.Data
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.requestCollect
import com.dorronor.common.utils.requestZan
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.widget.MaxLineFlowLayout
import com.orhanobut.hawk.Hawk

import java.text.SimpleDateFormat
import kotlin.math.min

/**
 * 赶集列表绑定数据
 */
fun bindJobItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?
) {
    // When inherent_attr is null, the price and company views are left empty.
    holder.getView<TextView>(R.id.tv_price).text = ""
    // Both fields are reset before the null-checked block so that a reused holder does not keep
    // the previous item's price or company when inherent_attr is null.
    holder.getView<TextView>(R.id.tv_company_name).text = ""
    item.inherent_attr?.apply {
        holder.getView<TextView>(R.id.tv_price).text =
            if (context.getString(R.string.面议) == salary) {
                salary
            } else {
                context.getString(R.string.salary_format, salary)
            }
        holder.getView<TextView>(R.id.tv_company_name).text = company
    }
    //红包显示
    holder.getView<ImageView>(R.id.iv_hongbao).visibility =
        if ((item.hongbao?.hongbao_id?.let {
                // The red-packet icon shows only when hongbao_id converts to a positive int; a
                // null hongbao or id falls back to 0 and hides it.
                toIntValue(it)
            } ?: 0) > 0) View.VISIBLE else View.GONE
    //置顶显示
    holder.getView<ImageView>(R.id.iv_top).visibility =
        if ("1" == item.is_top) View.VISIBLE else View.GONE
    //标题
    holder.getView<TextView>(R.id.tv_title).text = item.title
    //工作角色
    holder.getView<TextView>(R.id.tv_job).text = item.cate_title
    //联系人
    holder.getView<TextView>(R.id.tv_contact_name).text = item.nickname
    //头像
    Utils.LoadStrPicture(context, item.face, (holder.getView(R.id.iv_icon)))
    //标签
    holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)
        .setTags(item, item.tags, onTagClickListener)
}

/**
 * 房屋租售绑定数据
 */
fun bindHouseItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?
) {
    //红包显示
    holder.getView<ImageView>(R.id.iv_hongbao).visibility =
        if ((item.hongbao?.hongbao_id?.let {
                toIntValue(it)
            } ?: 0) > 0) View.VISIBLE else View.GONE
    //置顶显示
    holder.getView<ImageView>(R.id.iv_top).visibility =
        if ("1" == item.is_top) View.VISIBLE else View.GONE
    //标题
    holder.getView<TextView>(R.id.tv_title).text = item.title
    //所在地址
    holder.getView<TextView>(R.id.tv_address).text = item.addr
    //售价或租价
    holder.getView<TextView>(R.id.tv_price).text =
        context.getString(R.string.house_price_format, item.total_money)
    // Cleared first for the same reason as in the job binder: a null inherent_attr must not leave
    // the previous item's type and area on a reused holder.
    holder.getView<TextView>(R.id.tv_house_type).text = ""
    holder.getView<TextView>(R.id.tv_area).text = ""
    item.inherent_attr?.apply {
        //租售类型
        holder.getView<TextView>(R.id.tv_house_type).text = apartment
        //面积
        val areaStr = SpannableString(context.getString(R.string.area_format, area))
        // Two separate span objects are used, one superscript and one half-size, and both cover
        // the same final character.
        val superspan = SuperscriptSpan()
        val sizespan = RelativeSizeSpan(0.5f)
        // Only the last character of the formatted area text is raised and shrunk. The text must
        // be non-empty, since the span range starts at length - 1.
        areaStr.setSpan(superspan, areaStr.length - 1, areaStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        areaStr.setSpan(sizespan, areaStr.length - 1, areaStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.getView<TextView>(R.id.tv_area).text = areaStr
    }
    //图片
    Utils.LoadRoundPicture(context, item.thumb, holder.getView(R.id.iv_picture))
    //标签
    holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)
        .setTags(item, item.tags, onTagClickListener)
}

/**
 * 二手交易绑定数据
 */
fun bindSecondHandItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder
) {
    //红包显示
    holder.getView<ImageView>(R.id.iv_hongbao).visibility =
        if ((item.hongbao?.hongbao_id?.let {
                toIntValue(it)
            } ?: 0) > 0) View.VISIBLE else View.GONE
    //置顶显示
    holder.getView<ImageView>(R.id.iv_top).visibility =
        if ("1" == item.is_top) View.VISIBLE else View.GONE
    //标题
    holder.getView<TextView>(R.id.tv_title).text = item.title
    //所在地址
    holder.getView<TextView>(R.id.tv_address).text = item.addr
    //是否显示地址
    holder.getView<Group>(R.id.group_address).visibility =
        if (TextUtils.isEmpty(item.addr).not()) View.VISIBLE else View.GONE
    //图片
    Utils.LoadStrPicture(context, item.thumb, holder.getView(R.id.iv_picture))
    //头像
    Utils.LoadStrPicture(context, item.face, (holder.getView(R.id.iv_icon)))
    //联系人
    holder.getView<TextView>(R.id.tv_contact_name).text = item.nickname
    //浏览量
    holder.getView<TextView>(R.id.tv_views).text = context.getString(R.string.views_format, item.views)
    //价格
    holder.getView<TextView>(R.id.tv_price).text = item.inherent_attr?.price?.moneyFormat()
    (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
        // Spacing depends on position parity. With margin = 12dp, even positions get 12dp start
        // and 6dp end, and odd positions get 6dp start and 12dp end; margin / 2 is integer
        // division on pixels.
        val margin = 12.dp2px(context).toInt()
        if (holder.adapterPosition % 2 == 0) {
            marginStart = margin
            marginEnd = margin / 2
        } else {
            marginStart = margin / 2
            marginEnd = margin
        }
        // Reassigning the modified params to itemView makes the view request a new layout with the
        // changed margins.
        holder.itemView.layoutParams = this
    }
}

/**
 * 同城活动文章绑定数据
 */
fun bindCommunityItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?,
    imageClickListener: ((LifeInfoBean) -> Unit)?
) {
    //红包显示
    holder.getView<ImageView>(R.id.iv_hongbao).visibility =
        if ((item.hongbao?.hongbao_id?.let {
                toIntValue(it)
            } ?: 0) > 0) View.VISIBLE else View.GONE
    //置顶显示
    holder.getView<ImageView>(R.id.iv_top).visibility =
        if ("1" == item.is_top) View.VISIBLE else View.GONE
    //标题
    holder.getView<TextView>(R.id.tv_title).text = item.title
    //封面
    Utils.LoadStrPicture(context, item.thumb, holder.getView(R.id.iv_picture))
    //头像
    Utils.LoadStrPicture(context, item.face, (holder.getView(R.id.iv_icon)))
    //标签
    holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)
        .setTags(item, item.tags, onTagClickListener)
    //联系人
    holder.getView<TextView>(R.id.tv_contact_name).text = item.nickname
    //头像点击
    holder.getView<View>(R.id.iv_icon).setOnClickListener { imageClickListener?.invoke(item) }
    // A null end_time (the !! below) or text that does not match the pattern is caught here. The
    // time text is then cleared and the end-time group hidden.
    try {
        // The end time is parsed with the pattern yyyy-MM-dd HH:mm in the default time zone.
        // finish is true once that moment is earlier than the current time.
        val finish: Boolean = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(
            item.inherent_attr!!.end_time
        ).time < System.currentTimeMillis()
        holder.getView<TextView>(R.id.tv_time).apply {
            if (finish) {
                setText(R.string.已截止报名)
            } else {
                text = context.getString(R.string.截止报名_format, item.inherent_attr!!.end_time)
            }
        }
        // The end-time group is visible only for finished items; for open items the time text is
        // still set, but the group is GONE.
        holder.getView<Group>(R.id.group_end_time).visibility = if(finish) View.VISIBLE else View.GONE
    } catch (e: Exception) {
        e.printStackTrace()
        holder.getView<TextView>(R.id.tv_time).text = ""
        holder.getView<Group>(R.id.group_end_time).visibility = View.GONE
    }

}

/**
 * 同城列表绑定数据
 * type：1：图文，2：视频
 */
fun bindLifeItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?,
    onCategoryClickListener: ((LifeInfoBean) -> Unit)?,
    imageClickListener: ((LifeInfoBean) -> Unit)?,
    imageWatcher: ImageWatcherHelper?,
    adapter: BaseRvAdapter<*>,
    //last_two：展示最新的两条，其他值不展示
    commentType: String?
) {
    //置顶内容
    holder.getView<ImageView>(R.id.iv_top).visibility =
        if ("1" == item.is_top) View.VISIBLE else View.GONE
    //头像
    Utils.LoadStrPicture(context, item.face, (holder.getView(R.id.iv_icon)))
    //头像点击
    holder.getView<View>(R.id.iv_icon).setOnClickListener { imageClickListener?.invoke(item) }
    //昵称
    holder.getView<TextView>(R.id.tv_contact_name).text = item.nickname
    //时间
    holder.getView<TextView>(R.id.tv_update_time).text = item.format_dateline
    //关注
    val myUid = Hawk.get<Data>("user")?.uid
    // The follow button is hidden when the item is already followed or belongs to the stored user.
    // If no user is stored in Hawk, myUid is null and is compared to item.uid as-is.
    holder.getView<TextView>(R.id.tv_focus).apply {
        visibility = if ("1" == item.is_follow || myUid == item.uid) View.GONE else View.VISIBLE
        setOnClickListener {
            // Without a token, the click opens the login screen instead of sending the request.
            if (TextUtils.isEmpty(Api.TOKEN)) {
                context.startActivity(Utils.getLoginIntent(context))
            } else {
                // The request is always sent with true. Its callback calls notifyDataSetChanged,
                // which rebinds every visible row rather than this one alone.
                requestCollect(item, true, context) { adapter.notifyDataSetChanged() }
            }
        }
    }
    //内容
    holder.getView<TextView>(R.id.tv_title).text = item.content
    //抢红包
    holder.getView<View>(R.id.cl_hongbao).apply {
        visibility =
            if ((item.hongbao?.hongbao_id?.let {
                    toIntValue(it)
                } ?: 0) > 0) View.VISIBLE else View.GONE
        // The amount and description are written only when hongbao is non-null. Otherwise the
        // holder keeps the previous texts inside the hidden container.
        item.hongbao?.apply {
            holder.getView<TextView>(R.id.tv_price).text = hongbao_amount?.moneyFormat()
            holder.getView<TextView>(R.id.tv_description).text = title
        }
    }
    //标签
    val tagList = ArrayList<TagInfoBean>()
    // The item's own tags are copied so the category chip can be added without changing item.tags.
    item.tags?.apply { tagList.addAll(this) }
    TagInfoBean().apply {
        color = "#FD7F00"
        title = item.cate_title
    }.let { tagList.add(0,it) }
    holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow).apply {
        setTags(item, tagList, onTagClickListener)
        // The first child is the category chip. Its text turns white, its click listener replaces
        // the generic tag listener from setTags with onCategoryClickListener, and its outline
        // drawable gets a solid orange fill.
        if (childCount > 0) {
            (getChildAt(0) as TextView).apply {
                setTextColor(Color.WHITE)
                setOnClickListener { onCategoryClickListener?.invoke(item) }
                (background as? GradientDrawable)?.setColor(Color.parseColor("#FD7F00"))
            }
        }
    }
    val videoGroup = holder.getView<Group>(R.id.group_video)
    val photoGroup = holder.getView<View>(R.id.cl_photos)
    // type "1" shows the photo block, "2" shows the video cover, and any other value hides both.
    if ("1" == item.type) {
        photoGroup.visibility = View.VISIBLE
        videoGroup.visibility = View.GONE
        val mediaList = item.media
        // uriList holds every media item, not only the three shown, so the image watcher can page
        // through all of them.
        val uriList = mediaList.map { Uri.parse(it.media) }
        val imageViews = SparseArray<ImageView>().apply {
            holder.getView<ImageView>(R.id.iv_photo_1).also {
                // Missing slots become INVISIBLE rather than GONE, so the three-slot layout keeps
                // its spacing; with 2 media items the third slot stays empty but occupies space.
                it.visibility = if (mediaList.size >= 1) View.VISIBLE else View.INVISIBLE
                if(mediaList.size >= 1) {
                    Utils.LoadRoundPicture(context, mediaList[0].media, it)
                }
                put(0, it)
            }
            holder.getView<ImageView>(R.id.iv_photo_2).also {
                it.visibility = if (mediaList.size >= 2) View.VISIBLE else View.INVISIBLE
                if(mediaList.size >= 2) {
                    Utils.LoadRoundPicture(context, mediaList[1].media, it)
                }
                put(1, it)
            }
            holder.getView<ImageView>(R.id.iv_photo_3).also {
                it.visibility = if (mediaList.size >= 3) View.VISIBLE else View.INVISIBLE
                if(mediaList.size >= 3) {
                    Utils.LoadRoundPicture(context, mediaList[2].media, it)
                }
                put(2, it)
            }
        }
        // Each of the three slots gets a listener that hands the tapped view, the slot map keyed 0
        // to 2 and the full URI list to the image watcher.
        for (i in 0 until imageViews.size()) {
            imageViews[i].setOnClickListener { imageWatcher?.show(it as ImageView, imageViews, uriList) }
        }
        holder.getView<TextView>(R.id.tv_photo_num).apply {
            // The count label is shown only when there are more than three media items.
            visibility = if (mediaList.size > 3) View.VISIBLE else View.GONE
            // The text is written even when hidden; for example, 5 media items show three photos
            // plus the label "+ 2".
            text = "+ ${mediaList.size - 3}"
        }
    } else if ("2" == item.type) {
        photoGroup.visibility = View.GONE
        videoGroup.visibility = View.VISIBLE
        //视频封面
        Utils.LoadStrPicture(context, item.thumb, holder.getView(R.id.iv_picture))
    } else {
        photoGroup.visibility = View.GONE
        videoGroup.visibility = View.GONE
    }
    //浏览量
    holder.getView<TextView>(R.id.tv_views).text = context.getString(R.string.browse_count_format, item.views)
    //点赞
    holder.getView<TextView>(R.id.tv_good_count).apply {
        text = item.zan
        // The selected state mirrors is_zan. A click sends the opposite of the current state and
        // then refreshes the adapter so the count and state are rebound.
        isSelected = "1" == item.is_zan
        setOnClickListener {
            if (TextUtils.isEmpty(Api.TOKEN)) {
                context.startActivity(Utils.getLoginIntent(context))
            } else {
                requestZan(item, !isSelected, context) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
    //分享
    holder.getView<TextView>(R.id.tv_share).setOnClickListener { doShare(item,context) }
    //位置
    holder.getView<TextView>(R.id.tv_address).apply {
        text = item.addr
        visibility = if(TextUtils.isEmpty(item.addr)) View.GONE else View.VISIBLE
    }

    val comments = item.comment_items
    holder.getView<TextView>(R.id.tv_comment_count).text = item.comments
    holder.getView<LinearLayout>(R.id.ll_comment_container).apply {
        // Comments appear only when commentType is "last_two" and comment_items is non-empty. Old
        // rows are removed first because the container belongs to a reused holder.
        val show = "last_two" == commentType && comments.isNullOrEmpty().not()
        visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            removeAllViews()
            // At most two rows are added: one comment gives one row, and four give two.
            for (i in 0 until min(2, comments!!.size)) {
                addView(getCommentView(comments[i], context))
            }
            // The total comes from the comments count text, not from the list size. A count of 5
            // yields two comment rows and then a "view all" row carrying 5.
            if (Utils.parseInt(item.comments) > 2) {
                addView(getTotalCommentView(Utils.parseInt(item.comments), context))
            }
        }
    }
}

/**
 * Clears old chips and limits the layout to one line before adding new ones. A null or empty list
 * leaves the layout GONE and empty. Each chip's click passes both the owning item and its own tag
 * bean.
 */
fun MaxLineFlowLayout.setTags(lifeInfo: LifeInfoBean, tags: List<TagInfoBean>?, tagClickListener:((LifeInfoBean, TagInfoBean) -> Unit)? = null) {
    removeAllViews()
    setMaxLine(1)
    visibility = if(tags.isNullOrEmpty()) View.GONE else View.VISIBLE
    if(tags.isNullOrEmpty()) return
    tags.forEach { tagBean ->
        getTagView(tagBean,context).apply {
            setOnClickListener {
                tagClickListener?.invoke(lifeInfo, tagBean)
            }
            addView(this)
        }
    }
}

/**
 * Builds a 20dp-high chip with 2dp horizontal padding and a 4dp end margin. The text color and the
 * outline color both come from the tag's color string. The bean is stored in the view's tag
 * property.
 */
private fun getTagView(tagInfoBean: TagInfoBean, context: Context): View = TextView(context).apply {
    tag = tagInfoBean
    textSize = 12f
    setTextColor(Utils.parseColor(tagInfoBean.color))
    gravity = Gravity.CENTER
    text = tagInfoBean.title
    val padding = 2.dp2px(context).toInt()
    setPadding(padding, 0, padding, 0)
    layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20.dp2px(context).toInt())
        .apply {
            marginEnd = 4.dp2px(context).toInt()
        }
    background = getTagBackground(Utils.parseColor(tagInfoBean.color),context)
}

/**
 * cornerRadii takes eight values, an x and y radius for each of the four corners, so all corners
 * are rounded by 2dp. Only a 1dp stroke is set here, with no fill; the category chip gets its fill
 * later.
 */
private fun getTagBackground(color: Int, context: Context) = GradientDrawable().apply {
    val corners = 2.dp2px(context)
    cornerRadii = floatArrayOf(
        corners,corners,corners,corners,
        corners,corners,corners,corners
    )
    setStroke(1.dp2px(context).toInt(), color)
}

/**
 * The nickname and a colon are colored blue through a span, and the content that follows keeps the
 * view's default dark text color.
 */
fun getCommentView(comment: LifeInfoBean.CommentInfoBean, context: Context): View {
    val commentStr = SpannableStringBuilder().apply {
        append(
            "${comment.nickname}:",
            ForegroundColorSpan(
                Color.parseColor("#4374A9")
            ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        append(comment.content)
    }
    // Each comment row is 13sp with a 4dp bottom margin, sized for the LinearLayout comment
    // container.
    return TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(ContextCompat.getColor(context, R.color.color_333333))
        text = commentStr
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = 4.dp2px(context).toInt()
        }
    }
}

/**
 * The "view all" row uses a 4dp top margin to separate it from the comment rows above.
 */
fun getTotalCommentView(commentCount: Int, context: Context): View = TextView(context).apply {
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    setTextColor(ContextCompat.getColor(context, R.color.color_4374A9))
    text = context.getString(R.string.view_all_comment_format, commentCount)
    layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        topMargin = 4.dp2px(context).toInt()
    }
}

/**
 * 分享
 */
fun doShare(lifeInfoBean: LifeInfoBean, context: Context) {
    val item = ShareItem()
    // With no thumbnail, the launcher icon is used as the share image.
    if (!TextUtils.isEmpty(lifeInfoBean.thumb)) {
        item.logo = lifeInfoBean.thumb
    } else {
        item.setImageResId(R.mipmap.ic_launcher)
    }
    if (!TextUtils.isEmpty(lifeInfoBean.cate_title)) {
        item.title = lifeInfoBean.cate_title
    } else {
        // With an empty category title, the app name from the string resources is used as the
        // share title.
        item.title = context.getString(com.umeng.R.string.app_name)
    }
    item.description = lifeInfoBean.content
    item.url = lifeInfoBean.link
    // The dialog is shown only for an Activity context; with any other Context the call does
    // nothing.
    if (context is Activity) {
        ShareDialog(context).apply{
            setItem(item)
            show()
        }
    }
}
