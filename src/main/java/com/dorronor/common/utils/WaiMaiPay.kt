package com.dorronor.common.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.waimai.MyApplication
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Pays a server payment order with the payment SDK its code names ("wxpay", "alipay") and tells the
 * listener whether it was paid. A WeChat payment that reaches WeChat reports later through the
 * RefreshEvent "weixin_pay_success".
 */
class WaiMaiPay(private val context: Context, private val listener: OnPayListener) {
    interface OnPayListener {
        fun onFinish(success: Boolean)
    }

    fun pay(code: String?, order: Data_WaiMai_PayOrder) {
        when (code) {
            "wxpay" -> {
                val req = PayReq()
                req.appId = order.appid
                req.partnerId = order.partnerid
                req.prepayId = order.prepayid
                req.packageValue = "Sign=WXPay"
                req.nonceStr = order.noncestr
                req.timeStamp = order.timestamp
                req.sign = order.sign
                if (!WXAPIFactory.createWXAPI(context, MyApplication.WX_APP_ID).sendReq(req)) {
                    listener.onFinish(false)
                }
            }
            "alipay" -> {
                val activity = context as? Activity ?: return listener.onFinish(false)
                val main = Handler(Looper.getMainLooper())
                Thread {
                    val result = PayTask(activity).payV2(order.orderinfo, true)
                    main.post { listener.onFinish("9000" == result["resultStatus"]) }
                }.start()
            }
            else -> listener.onFinish(false)
        }
    }
}
