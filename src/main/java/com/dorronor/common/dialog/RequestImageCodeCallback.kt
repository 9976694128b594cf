package com.dorronor.common.dialog

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import org.json.JSONObject

/** Shows the captcha of `magic/verify` (a base64 PNG in `data.image`) in the image view. */
class RequestImageCodeCallback(private val image: ImageView) : StringCallback() {
    override fun onSuccess(response: Response<String>) {
        val encoded = JSONObject(response.body()).optJSONObject("data")?.optString("image") ?: return
        val bytes = Base64.decode(encoded.substringAfter(","), Base64.DEFAULT)
        image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }
}
