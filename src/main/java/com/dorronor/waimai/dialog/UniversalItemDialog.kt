/*
 * Shows a generic list of items in a full-width bottom dialog backed by UniversalItemAdapter. The
 * adapter exists from construction, so items can be set before the dialog is first shown. The
 * click handler is wired in onCreate and passes the picked position and item to the selection
 * listener.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.listener.BaseListener
import com.dorronor.mall.adapter.UniversalItemAdapter
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.dialog_universal_item.*

/** A bottom list of items; picking one reports it and closes the dialog. */
class UniversalItemDialog<T>(context: Context) : Dialog(context, R.style.Dialog) {
    private val adapter = UniversalItemAdapter<T>(context)
    private var onItemSelect: ((Int, T) -> Unit)? = null

    fun setItems(items: List<T>) = adapter.addData(items)

    fun setOnItemSelectListener(l: (position: Int, item: T) -> Unit) {
        onItemSelect = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_universal_item)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rvItems.layoutManager = LinearLayoutManager(context)
        rvItems.adapter = adapter
        // Dismisses before reporting, so the listener runs while the dialog is already closing.
        // With no listener, a pick just closes the dialog.
        adapter.setOnItemClickListener(BaseListener { position, item ->
            dismiss()
            onItemSelect?.invoke(position, item)
        })
    }
}
