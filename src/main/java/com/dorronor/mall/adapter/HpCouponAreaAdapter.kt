/*
 * Binds each link bean's banner as a rounded, centre-cropped image and routes its advlink on tap.
 * data is a public list with no setter, so whoever changes it must also notify the adapter.
 */
package com.dorronor.mall.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpLinkBean

/** The coupons of the activity module's style stA: one image each, opening its link. */
class HpCouponAreaAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    val data: MutableList<HpLinkBean?> = ArrayList()

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mall_item_coupon, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Items may be null, and then a null url and a null link are passed on.
        val item = data[position]
        Utils.LoadRoundPicture(holder.itemView.context, item?.banner, holder.getView<ImageView>(R.id.iv_coupon))
        holder.itemView.setOnClickListener { JHRoute.route(item?.advlink) }
    }
}
