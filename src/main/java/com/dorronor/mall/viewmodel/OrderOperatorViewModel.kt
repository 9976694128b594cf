/*
 * Posts bargain-share and group-buy-detail requests and publishes the results through LiveData. A
 * parsed answer that carries data goes to cutShareInfo or pintuanInfo, and an error's text goes to
 * tip. Each request runs on the io scheduler, comes back on the main thread, passes through
 * DialogTransformer, and is kept by BaseViewModel, so clearing the view model cancels it.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.model.CutShareInfo
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.utils.GsonConvertForRx
import com.uuzuche.lib_zxing.activity.CodeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/** The mall order actions of the web page that need the server: the bargain and group-buy shares. */
class OrderOperatorViewModel(application: Application) : BaseViewModel(application) {
    val tip = MutableLiveData<String?>()
    val cutShareInfo = MutableLiveData<CutShareInfo?>()
    val pintuanInfo = MutableLiveData<PintuanDetailInfoBean?>()

    /** The bargain's share, with the QR code of its share link. */
    fun getCutShareInfo(context: Context, logId: String?) {
        addDisposable(
            HttpUtils.postWithObserver("client/mall/cut/share", JSONObject().put("log_id", logId).toString())
                .map(object : GsonConvertForRx<BaseResponse<CutShareInfo>>() {})
                .map { response ->
                    response.data?.run {
                        share_info?.link?.let {
                            // A link starting with http, https included, is used as it is. Any
                            // other link is joined to Api.ROUTE_URL with a single slash, so a base
                            // "a/" and a link "/b" give "a/b".
                            val link = if (it.startsWith("http")) it else Api.ROUTE_URL.trimEnd('/') + "/" + it.trimStart('/')
                            qrBitmap = CodeUtils.createImage(link, 400, 400, null)
                        }
                    }
                    response
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<CutShareInfo>>() {
                    override fun onSuccess(t: BaseResponse<CutShareInfo>?) {
                        // An answer without data changes nothing, so observers see no update.
                        t?.data?.let { cutShareInfo.value = it }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        (if (error.isNullOrEmpty()) t?.message else error)?.let { tip.value = it }
                    }
                })
        )
    }

    fun getPintuanInfo(context: Context, orderId: String?) {
        addDisposable(
            HttpUtils.postWithObserver("client/mall/pintuan/detail", JSONObject().put("order_id", orderId).toString())
                .map(object : GsonConvertForRx<BaseResponse<PintuanDetailInfoBean>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<PintuanDetailInfoBean>>() {
                    override fun onSuccess(t: BaseResponse<PintuanDetailInfoBean>?) {
                        t?.data?.let { pintuanInfo.value = it }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        (if (error.isNullOrEmpty()) t?.message else error)?.let { tip.value = it }
                    }
                })
        )
    }
}
