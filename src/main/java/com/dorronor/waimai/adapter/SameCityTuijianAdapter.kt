/*
 * Always reports zero items, so a list using this adapter shows nothing and never calls the
 * binding.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.model.HomeSameCityInfoRecommend

/** The adapter of the deprecated same-city module; kept only so its builder compiles. */
class SameCityTuijianAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var sameCityInfoRecommendBean: HomeSameCityInfoRecommend? = null

    override fun getItemCount() = 0

    /**
     * Each holder would wrap a bare empty View built from the context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
