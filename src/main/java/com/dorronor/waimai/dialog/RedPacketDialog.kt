/*
 * Fills a vertical container with one inflated row per red packet, showing its amount, title and
 * intro. Either of two buttons closes the dialog.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.dorronor.common.model.HongbaoData
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.dialog_red_packet.*

/** Shows the red packets the city offers, one row each. */
class RedPacketDialog(context: Context, private val data: HongbaoData.HongBaoBean?) : Dialog(context, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_red_packet)
        // A null bean or a null item list adds no rows, leaving only the buttons.
        data?.items?.forEach {
            // Inflating against llRedPackets without attaching gives the row the parent's layout
            // params, and addView below attaches it.
            val row = LayoutInflater.from(context).inflate(R.layout.item_red_packet, llRedPackets, false)
            row.findViewById<TextView>(R.id.tvRedPacketAmount).text = context.getString(R.string.red_packet_amount, it.amount)
            row.findViewById<TextView>(R.id.tvRedPacketTitle).text = it.title
            row.findViewById<TextView>(R.id.tvRedPacketIntro).text = it.intro
            llRedPackets.addView(row)
        }
        tvRedPacketOk.setOnClickListener { dismiss() }
        tvRedPacketClose.setOnClickListener { dismiss() }
    }
}
