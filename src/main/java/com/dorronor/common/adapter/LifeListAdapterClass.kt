/*
 * Mixes several kinds of life item in one list. getItemViewType maps each item's from string to a
 * view type, getLayoutResourceId turns that type into the row layout, and onBindViewHolder calls
 * the matching shared bind function. Because RecyclerView reuses holders only within a view type,
 * a row is always bound by the function written for its layout.
 */
package com.dorronor.common.adapter

import android.app.Activity
import android.content.Context

import com.dida.user.R
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.mall.utils.GlideSimpleLoader
import com.github.ielse.imagewatcher.ImageWatcherHelper

/**
 * The life component's list: each item is bound by the bind function of its kind (its "from":
 * community, second, job, house; anything else is a life post). commentType is handed to the posts
 * ("last_two" shows their two latest comments).
 */
class LifeListAdapter(context: Context, private val commentType: String) : BaseRvAdapter<LifeInfoBean>(context) {
    companion object {
        private const val VIEW_TYPE_LIFE = 0
        private const val VIEW_TYPE_COMMUNITY = 1
        private const val VIEW_TYPE_SECOND = 2
        private const val VIEW_TYPE_JOB = 3
        private const val VIEW_TYPE_HOUSE = 4
    }

    /**
     * Null when the context is not an Activity; the life post binder then receives null.
     */
    private val imageWatcher: ImageWatcherHelper? = (context as? Activity)?.let {
        ImageWatcherHelper.with(it, GlideSimpleLoader())
    }

    /**
     * A null or unknown from value falls to the life type. Example: from "house" gives 4, so the
     * row inflates list_item_house_layout and is bound by bindHouseItemData.
     */
    override fun getItemViewType(position: Int): Int = when (data[position].from) {
        "community" -> VIEW_TYPE_COMMUNITY
        "second" -> VIEW_TYPE_SECOND
        "job" -> VIEW_TYPE_JOB
        "house" -> VIEW_TYPE_HOUSE
        else -> VIEW_TYPE_LIFE
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        when (getItemViewType(position)) {
            VIEW_TYPE_COMMUNITY -> bindCommunityItemData(context, item, holder, null, null)
            VIEW_TYPE_SECOND -> bindSecondHandItemData(context, item, holder)
            VIEW_TYPE_JOB -> bindJobItemData(context, item, holder, null)
            VIEW_TYPE_HOUSE -> bindHouseItemData(context, item, holder, null)
            else -> bindLifeItemData(context, item, holder, null, null, null, imageWatcher, this, commentType)
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int = when (viewType) {
        VIEW_TYPE_COMMUNITY -> R.layout.list_item_community_layout
        VIEW_TYPE_SECOND -> R.layout.list_item_second_hand_layout
        VIEW_TYPE_JOB -> R.layout.list_item_job_layout
        VIEW_TYPE_HOUSE -> R.layout.list_item_house_layout
        else -> R.layout.list_item_life_layout
    }
}
