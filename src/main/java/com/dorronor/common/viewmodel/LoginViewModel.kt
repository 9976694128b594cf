/*
 * Each login route builds its JSON body and hands it to the one private login method, which posts
 * it and turns the server's reply into LiveData flags for the screen to observe. A reply with
 * need_bind "1" sets needWeChatBindFlag and stops there. A reply with a token stores it in
 * Api.TOKEN and, with the user, in Hawk, then posts a "loginSuccess" MessageEvent and sets
 * loginSuccessFlag. savePassword posts on its own and only sets passwordSavedFlag. bindWeChat
 * sends the same WeChat fields as loginByWeChat, plus the phone and the SMS code.
 */
package com.dorronor.common.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorronor.common.model.LoginBean
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.model.MessageEvent
import com.orhanobut.hawk.Hawk
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/** Logins of every kind, the WeChat bind, and saving a new password. */
class LoginViewModel : ViewModel() {
    /**
     * Set only after the token is saved and the event is posted; a single reply never sets both
     * this flag and needWeChatBindFlag.
     */
    val loginSuccessFlag = MutableLiveData<Boolean>()
    val needWeChatBindFlag = MutableLiveData<Boolean>()
    val passwordSavedFlag = MutableLiveData<Boolean>()

    fun loginByAccount(phone: String, password: String, context: Context?) {
        login(context, "client/passport/login", JSONObject().put("mobile", phone).put("passwd", password))
    }

    fun loginByCode(phone: String, code: String, context: Context?) {
        login(context, "client/passport/smslogin", JSONObject().put("mobile", phone).put("sms_code", code))
    }

    fun doWeChatAuth(activity: FragmentActivity, listener: UMAuthListener) {
        // The profile arrives through the caller's listener; this call sets no flag here.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener)
    }

    fun loginByWeChat(bean: WeChatLoginBean, context: Context?) {
        login(context, "client/passport/wxlogin", weChatJson(bean))
    }

    fun bindWeChat(phone: String, code: String, bean: WeChatLoginBean, context: Context?) {
        login(context, "client/passport/wxbind", weChatJson(bean).put("mobile", phone).put("sms_code", code))
    }

    /** One-key login with the carrier's token. */
    fun loginAuth(loginToken: String, context: Context?) {
        login(context, "client/passport/onekey", JSONObject().put("login_token", loginToken))
    }

    /** Saves a new password after the SMS check: `api` is the forgotten- or the modify-password route. */
    fun savePassword(api: String, phone: String, code: String, password: String, context: Context?) {
        val json = JSONObject().put("mobile", phone).put("sms_code", code).put("new_passwd", password)
        // Only onSuccess is overridden, so passwordSavedFlag is only ever set to true.
        HttpUtils.postUrlWithBaseResponse(context, api, json.toString(), true,
            object : OnRequestSuccess<BaseResponse<Any>>() {
                override fun onSuccess(url: String?, data: BaseResponse<Any>?) {
                    passwordSavedFlag.value = true
                }
            })
    }

    /**
     * Missing WeChat fields go out as empty strings; JSONObject.put with a null value would remove
     * the key instead.
     */
    private fun weChatJson(bean: WeChatLoginBean) = JSONObject()
        .put("wx_openid", bean.openid ?: "")
        .put("wx_unionid", bean.unionid ?: "")
        .put("nickname", bean.name ?: "")
        .put("face", bean.imageUrl ?: "")

    private fun login(context: Context?, api: String, json: JSONObject) {
        HttpUtils.postUrlWithBaseResponse(context, api, json.toString(), true,
            object : OnRequestSuccess<BaseResponse<LoginBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<LoginBean>?) {
                    // A reply without data, or a login reply without a token, ends silently with
                    // no flag set.
                    val bean = data?.data ?: return
                    // need_bind "1" takes priority over any token in the same reply.
                    if (bean.need_bind == "1") {
                        needWeChatBindFlag.value = true
                        return
                    }
                    val token = bean.token ?: return
                    // Api.TOKEN is set before the event is posted, so any handler of
                    // "loginSuccess" already sees the new token.
                    Api.TOKEN = token
                    Hawk.put("token", token)
                    Hawk.put("user", bean.user)
                    EventBus.getDefault().post(MessageEvent("loginSuccess"))
                    loginSuccessFlag.value = true
                }
            })
    }
}
