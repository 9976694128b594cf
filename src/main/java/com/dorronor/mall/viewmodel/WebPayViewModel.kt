/*
 * Drives payments started from a web page and reports the page to return to through
 * paymentResultUrl. Each WebPaymentJson becomes either a WeChat mini program launch or a server
 * order request whose result is handed to WaiMaiPay. At construction it registers on the default
 * EventBus and fetches a payment config whose is_open flag decides whether WeChat payments go
 * through the mini program; onCleared unregisters. paymentResultUrl receives rebackUrl from four
 * places: goBack after a mini program launch, a successful order reply without data,
 * onFinish(true), and a weixin_pay_success RefreshEvent. Request failures are reported as text
 * through tip.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dida.user.R
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.model.WebPaymentJson
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.model.PaymentConfig
import com.dorronor.waimai.model.WxInfo
import com.dorronor.waimai.utils.GsonConvertForRx
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class WebPayViewModel(application: Application) : BaseViewModel(application), WaiMaiPay.OnPayListener {
    /**
     * Replaced on every requestPay by an instance built with that call's context and with this
     * ViewModel as its OnPayListener.
     */
    private var waimaiPay: WaiMaiPay? = null
    private val wxApi: IWXAPI
    /**
     * Set when a mini program is launched and cleared by goBack, so rebackUrl is published there
     * at most once per launch.
     */
    private var needFinish = false
    /**
     * Return address for the page: taken from the top-level rebackurl, and for mini program
     * payments replaced by params["rebackurl"], which may be null.
     */
    private var rebackUrl: String? = null
    /**
     * Starts true in init and stays true until the config reply sets it, so a payment made before
     * then, or after a failed config request, takes the mini program path.
     */
    private var payByMiniWeChat: Boolean
    val paymentResultUrl = MutableLiveData<String?>()
    val tip = MutableLiveData<String?>()

    init {
        // Registration lets onMessageEvent receive RefreshEvent; it is undone in onCleared.
        EventBus.getDefault().register(this)
        requestPaymentConfig()
        wxApi = WXAPIFactory.createWXAPI(application, MyApplication.WX_APP_ID)
        payByMiniWeChat = true
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    private fun requestPaymentConfig() {
        addDisposable(
                HttpUtils.postWithObserver("client/payment/get_yl_set", "")
                        .map(object : GsonConvertForRx<BaseResponse<PaymentConfig>>() {})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(DialogTransformer<BaseResponse<PaymentConfig>>(null, true))
                        .subscribeWith(object : AbsApiSubscriber<BaseResponse<PaymentConfig>>() {
                            override fun onSuccess(t: BaseResponse<PaymentConfig>?) {
                                if (t != null) {
                                    // Any is_open other than "1", including a missing one or
                                    // missing data, turns the mini program path off.
                                    payByMiniWeChat = "1" == t.data?.is_open
                                }
                            }

                            override fun onFailure(t: Throwable?, error: String?) {
                                t?.printStackTrace()
                                if (!TextUtils.isEmpty(error)) {
                                    tip.value = error
                                } else if (t != null && !TextUtils.isEmpty(t.message)) {
                                    tip.value = t.message
                                }
                            }
                        })
        )
    }

    private fun requestWeChatInfo(type: String, id: Int) {
        val json = JSONObject()
        // type names what is paid for (peicard or hbpackage from requestPay), and code is always
        // wxpay.
        json.put("type", type)
                .put("code", "wxpay")
                .put("id", id)
        addDisposable(
                HttpUtils.postWithObserver("client/payment/url_wxapp", json.toString())
                        .map(object : GsonConvertForRx<BaseResponse<WxInfo>>() {})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(DialogTransformer<BaseResponse<WxInfo>>(null, true))
                        .subscribeWith(object : AbsApiSubscriber<BaseResponse<WxInfo>>() {
                            override fun onSuccess(t: BaseResponse<WxInfo>?) {
                                if (t != null) {
                                    // Only error 0 with data opens WeChat; any other reply is
                                    // dropped without a tip.
                                    if (t.error == 0 && t.data != null) {
                                        openWeChat(t.data!!)
                                    }
                                }
                            }

                            override fun onFailure(t: Throwable?,  error: String?) {
                                t?.printStackTrace()
                                if (!TextUtils.isEmpty(error)) {
                                    tip.value = error
                                } else if (t != null && !TextUtils.isEmpty(t.message)) {
                                    tip.value = t.message
                                }
                            }
                        })
        )
    }

    fun goBack() {
        // Does nothing unless openWeChat has run since the last publishing call.
        if (needFinish) {
            paymentResultUrl.value = rebackUrl
            needFinish = false
        }
    }

    fun openWeChat(wxInfo: WxInfo) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = wxInfo.wxapp_id
        req.path = wxInfo.path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        // Set regardless of what sendReq returns, so the next goBack publishes rebackUrl even if
        // WeChat did not open.
        needFinish = true
        wxApi.sendReq(req)
    }

    fun requestPay(webPaymentJson: WebPaymentJson, context: Context) {
        // Built with this payment's `context`, so no earlier (destroyed) Activity is paid against.
        waimaiPay = WaiMaiPay(context, this)
        rebackUrl = webPaymentJson.rebackurl
        var request: Flowable<BaseResponse<Data_WaiMai_PayOrder>>
        try {
            // WeChat payments are handed to the mini program when it is enabled
            request = if (payByMiniWeChat && "wxpay" == webPaymentJson.params["code"]) {
                // A card takes priority over a package: with card_id and package_id converting to
                // 5 and 8, only the peicard request for id 5 is sent.
                val cardId = webPaymentJson.params["card_id"].toIntValue()
                val packageId = webPaymentJson.params["package_id"].toIntValue()
                rebackUrl = webPaymentJson.params["rebackurl"]
                if (cardId > 0) {
                    requestWeChatInfo("peicard", cardId)
                    return
                } else if (packageId > 0) {
                    requestWeChatInfo("hbpackage", packageId)
                    return
                } else {
                    // With neither id above zero, nothing is requested and no tip is shown.
                    return
                }
            } else {
                getRequest(webPaymentJson)
            }
        } catch (e: Exception) {
            // Reached when `code` is missing in `getRequest`. The user gets the payment-parameters
            // toast instead of a request.
            e.printStackTrace()
            ToastUtil.show(R.string.payment_params_error)
            return
        }
        // Reached only for payments outside the mini program path, after getRequest has stored
        // code in webPaymentJson.code.
        addDisposable(
                request.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(DialogTransformer(context, true))
                        .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data_WaiMai_PayOrder>>(){
                            override fun onSuccess(t: BaseResponse<Data_WaiMai_PayOrder>?) {
                                if (t != null) {
                                    val error = t.error
                                    val data = t.data
                                    if (error == 0) {
                                        if (data != null) {
                                            // Passes the code saved by getRequest, together with
                                            // the server's order data, to the WaiMaiPay built for
                                            // this call.
                                            waimaiPay?.pay(webPaymentJson.code, data)
                                        } else {
                                            // A reply with error 0 and no data sends the page
                                            // straight to rebackUrl; a nonzero error gets no tip
                                            // here.
                                            paymentResultUrl.value = rebackUrl
                                        }
                                    }
                                }
                            }

                            override fun onFailure(t: Throwable?, error: String?) {
                                t?.printStackTrace()
                                if (!TextUtils.isEmpty(error)) {
                                    tip.value = error
                                } else if (t != null && !TextUtils.isEmpty(t.message)) {
                                    tip.value = t.message
                                }
                            }
                        })
        )
    }

    private fun getRequest(webPaymentJson: WebPaymentJson): Flowable<BaseResponse<Data_WaiMai_PayOrder>> {
        // All params, code included, are sent as the JSON body to the endpoint named by api.
        val json = JSONObject(webPaymentJson.params).toString()
        val code = webPaymentJson.params["code"]
                ?: throw IllegalArgumentException("缺少支付类型")
        // Storing code here is what lets onSuccess in requestPay call pay with the right payment
        // type.
        webPaymentJson.code = code
        return HttpUtils.postWithObserver(webPaymentJson.api, json)
                .map(object : GsonConvertForRx<BaseResponse<Data_WaiMai_PayOrder>>() {})
    }

    override fun onFinish(success: Boolean) {
        // onFinish(false) leaves paymentResultUrl unchanged.
        if (success) {
            paymentResultUrl.value = rebackUrl
        }
    }

    @Subscribe
    fun onMessageEvent(event: RefreshEvent) {
        // Other RefreshEvent messages are ignored; this one sends the page to rebackUrl just as
        // onFinish(true) does.
        if ("weixin_pay_success" == event.getmMsg()) {
            paymentResultUrl.value = rebackUrl
        }
    }



}
