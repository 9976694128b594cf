/*
 * Builds a dialog that lists the given activity entries through RvActivityAdapter in a vertical
 * list, with a close control that dismisses it.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.adapter.RvActivityAdapter
import com.dorronor.common.model.ActivityDataInfo
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.dialog_huodong.*

/** The home popup listing the city's activities; each row's button opens its page. */
class HuoDongDialog(context: Context, private val huodong: ActivityDataInfo.HuodongBean?) : Dialog(context, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties below resolve only after the layout is set, so this step
        // must come first.
        setContentView(R.layout.dialog_huodong)
        rvHuodong.layoutManager = LinearLayoutManager(context)
        // When huodong is null, addData receives null.
        rvHuodong.adapter = RvActivityAdapter(context).apply { addData(huodong?.items) }
        tvHuodongClose.setOnClickListener { dismiss() }
    }
}
