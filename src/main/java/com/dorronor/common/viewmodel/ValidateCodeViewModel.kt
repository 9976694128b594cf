package com.dorronor.common.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dida.user.R
import com.dorronor.common.model.SmsCodeBean
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import org.json.JSONObject

/** The state the login screens of one activity share: the phone, its SMS code, the WeChat identity. */
class ValidateCodeViewModel : ViewModel() {
    val phoneNum = MutableLiveData<String?>()
    val internationalCode = MutableLiveData("86")
    val showImageCodeFlag = MutableLiveData<Boolean>()
    val sendSmsSuccessFlag = MutableLiveData<Boolean>()
    val loginSuccessFlag = MutableLiveData<Boolean>()
    var isInputCodeWindow = false
    var weChatAuthInfo: WeChatLoginBean? = null

    /** Asks the server to send a code to the phone; the server may want the image code first. */
    fun getValidateCode(phone: String, imageCode: String? = null) {
        phoneNum.value = phone
        val json = JSONObject().put("mobile", phone).put("img_code", imageCode ?: "")
        HttpUtils.postUrlWithBaseResponse(null, "magic/sendsms", json.toString(), false,
            object : OnRequestSuccess<BaseResponse<SmsCodeBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<SmsCodeBean>?) {
                    if (data?.data?.need_img_code == "1") {
                        showImageCodeFlag.value = true
                    } else {
                        ToastUtil.show(R.string.validate_code_sent)
                        sendSmsSuccessFlag.value = true
                    }
                }
            })
    }

    fun markLoginSuccess() {
        loginSuccessFlag.value = true
    }
}
