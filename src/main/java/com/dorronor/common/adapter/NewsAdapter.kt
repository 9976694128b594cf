/*
 * Binds each news item's title, formatted time and thumbnail into the news row. A tap hands the
 * item's link to JHRoute.route instead of the adapter's click listener, so a screen's
 * setOnItemClickListener has no effect here.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView

import com.dida.user.R
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils

/** The news list: picture, title and time; a tap opens the news link. */
class NewsAdapter(context: Context) : BaseRvAdapter<NewsComponent.Item>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.getView<TextView>(R.id.tv_title).text = item.title
        holder.getView<TextView>(R.id.tv_time).text = item.format_dateline
        Utils.LoadStrPicture(context, item.thumb, holder.getView(R.id.iv_picture))
        holder.itemView.setOnClickListener { JHRoute.route(item.link) }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_news_layout
}
