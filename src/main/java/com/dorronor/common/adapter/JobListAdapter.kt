/*
 * Each job offer row uses the job row layout and is filled by the shared bindJobItemData, the same
 * function LifeListAdapter uses for job items.
 */
package com.dorronor.common.adapter

import android.content.Context

import com.dida.user.R
import com.dorronor.common.model.LifeInfoBean

/** Job offers. */
class JobListAdapter(context: Context, val style: String) : BaseRvAdapter<LifeInfoBean>(context) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindJobItemData(context, data[position], holder, null)
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_job_layout
}
