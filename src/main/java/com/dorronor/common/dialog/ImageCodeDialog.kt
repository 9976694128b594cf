/*
 * Captcha prompt that fetches a code image when created and again on each tap of the image. On
 * confirm it passes the typed code to onConfirmClickListener and closes.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.Toast

import com.dida.user.R
import com.dorronor.common.utils.Api
import com.lzy.okgo.OkGo
import kotlinx.android.synthetic.main.dialog_image_code_layout.*

class ImageCodeDialog(context: Context) :
    Dialog(context, R.style.Dialog) {

    var onConfirmClickListener: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image_code_layout)
        requestImageCode(ivImage)
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            // Empty input keeps the dialog open with a toast, so the callback only ever gets
            // non-empty text.
            if (TextUtils.isEmpty(etCode.text.toString())) {
                Toast.makeText(context, R.string.please_input_validate_code, Toast.LENGTH_SHORT)
                    .show()
            } else {
                onConfirmClickListener?.invoke(etCode.text.toString())
                dismiss()
            }
        }
        ivImage.setOnClickListener {
            requestImageCode(it as ImageView)
        }
    }

    private fun requestImageCode(image: ImageView) {
        // Posts to the base API with the verify action. Tagging the request with the context lets
        // OkGo cancel these requests by that tag.
        OkGo.post<String>(Api.BASE_URL)
            .tag(context)
            .params("API", "magic/verify")
            .execute(RequestImageCodeCallback(image))
    }
}
