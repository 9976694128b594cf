/*
 * Fills each row of a list from an ActivityDataInfo.ItemsBean entry, showing its logo and texts
 * plus a button labelled from the item that opens the item's link in WebActivity. Every position
 * uses the same layout, whatever the view type.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dida.user.R
import com.dorronor.common.model.ActivityDataInfo
import com.dorronor.common.utils.loadImage
import com.dorronor.mall.activity.WebActivity

class RvActivityAdapter(context: Context) : BaseRvAdapter<ActivityDataInfo.ItemsBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val logo = holder.getView<ImageView>(R.id.iv_logo)
        loadImage(logo, item.logo)
        holder.getView<TextView>(R.id.tv_title).text = item.title
        holder.getView<TextView>(R.id.tv_sub_title).text = item.subtitle
        holder.getView<TextView>(R.id.tv_intro).text = item.intro

        val btn = holder.getView<TextView>(R.id.tv_btn)
        btn.text = item.btnlabel
        // The lambda captures this row's item, so a tap opens the link bound at this position.
        // Rebinding the holder replaces the listener, so a recycled row never opens a stale link.
        btn.setOnClickListener {
            val link = item.link
            context.startActivity(WebActivity.buildIntent(context, link))
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_activity_layout
}
