/*
 * A non-cancelable dialog whose texts and close-icon visibility are kept in fields and applied
 * only in onCreate, so the setters must be called before the dialog is first shown; later calls do
 * not change views already shown. The positive button dismisses and calls goGetPermissions, the
 * negative one dismisses and calls goHandSetLocation, and the close icon only dismisses, calling
 * neither.
 */
package com.dorronor.waimai.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.dialog_permission_notify.*

/** Explains why a permission is needed: the positive choice asks for it, the negative one does without. */
class PermissionNotifyDialog(context: Context) : Dialog(context, R.style.Dialog) {
    private var titleText = ""
    private var describeText = ""
    private var positiveText = ""
    private var negativeText = ""
    private var showCloseIcon = true
    private var callback: PermissionNotifyCallback? = null

    fun setTitleText(text: String) {
        titleText = text
    }

    fun setDescribeText(text: String) {
        describeText = text
    }

    fun setPositiveText(text: String) {
        positiveText = text
    }

    fun setNegativeText(text: String) {
        negativeText = text
    }

    fun setShowCloseIcon(show: Boolean) {
        showCloseIcon = show
    }

    fun setPermissionNotifyCallback(callback: PermissionNotifyCallback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_notify)
        // Back presses and taps outside do not dismiss the dialog, so the user has to use one of
        // the three views.
        setCancelable(false)
        tvPermissionTitle.text = titleText
        tvPermissionDescribe.text = describeText
        tvPermissionPositive.text = positiveText
        tvPermissionNegative.text = negativeText
        tvPermissionClose.visibility = if (showCloseIcon) View.VISIBLE else View.GONE
        tvPermissionClose.setOnClickListener { dismiss() }
        tvPermissionPositive.setOnClickListener {
            // The dialog is dismissed before the callback runs; with no callback set, the button
            // only dismisses.
            dismiss()
            callback?.goGetPermissions()
        }
        tvPermissionNegative.setOnClickListener {
            dismiss()
            callback?.goHandSetLocation()
        }
    }

    // An abstract class rather than an interface, so callers subclass it and must implement both
    // choices.
    abstract class PermissionNotifyCallback {
        /** Without the permission: the user sets the location by hand. */
        abstract fun goHandSetLocation()

        abstract fun goGetPermissions()
    }
}
