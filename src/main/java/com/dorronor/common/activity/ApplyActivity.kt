/*
 * Collects a city, contact name and phone number from three input fields and posts them as a JSON
 * body to the client/index/apply endpoint through HttpUtils. onCreate wires the submit and back
 * buttons. submit validates the fields, builds the body, and shows a success toast only when the
 * server reports error 0.
 */
package com.dorronor.common.activity

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dida.user.R
import com.dorronor.common.model.Data
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils

import kotlinx.android.synthetic.main.activity_apply.*

import org.json.JSONObject

class ApplyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply)
        tvSubmit.setOnClickListener {
            // submit runs only when Utils.isFastDoubleClick returns false, so any tap it flags is
            // dropped without a request.
            if (!Utils.isFastDoubleClick()) {
                submit()
            }
        }
        ivBack.setOnClickListener {
            finish()
        }
    }

    private fun submit() {
        val city = etCity.text.toString()
        val contact = etContact.text.toString()
        val phone = etPhone.text.toString()
        // isEmpty does not trim, so a field holding only spaces passes this check and is sent as
        // is.
        if (city.isEmpty() || contact.isEmpty() || phone.isEmpty()) {
            Toast.makeText(this, "请将信息输入完整", Toast.LENGTH_SHORT).show()
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("city_name", city)
                .put("contact", contact)
                .put("mobile", phone)
        HttpUtils.postUrlWithBaseResponse(
                this,
                "client/index/apply",
                jsonObject.toString(),
                true,
                object : OnRequestSuccess<BaseResponse<Data>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<Data>?) {
                        super.onSuccess(url, data)
                        // A null response or any nonzero error leaves this callback silent; only
                        // error 0 shows the toast.
                        if (data?.error == 0) {
                            Toast.makeText(this@ApplyActivity, "设置成功", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        e?.printStackTrace()
                    }
                }
        )
    }
}
