@file:JvmName("LifeComponentManagerKt")

package com.dorronor.common.utils

import android.content.Context
import android.widget.Toast

import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.waimai.utils.GsonConvertForRx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * Sends a like ("1") or unlike ("0"). On success it updates is_zan and the count locally, then
 * invokes the callback. With a null context no toast is shown. On failure only server errors are
 * toasted, and the callback is not called.
 */
fun requestZan(lifeInfoBean: LifeInfoBean, isZan: Boolean, context: Context? = null, operationSuccessCallback: () -> Unit) {
    val param = JSONObject().apply {
        put("life_id", lifeInfoBean.life_id)
        put("status", if (isZan) "1" else "0")
    }.toString()
    HttpUtils.postWithObserver("life/zan/zan", param)
            .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribe({ response ->
                context?.let {
                    Toast.makeText(it, response.message, Toast.LENGTH_SHORT).show()
                }
                if (isZan) {
                    lifeInfoBean.is_zan = "1"
                    lifeInfoBean.zan = (Utils.parseInt(lifeInfoBean.zan) + 1).toString()
                } else {
                    lifeInfoBean.is_zan = "0"
                    // The count is floored at zero. For example, "3" becomes "2", "1" becomes "0",
                    // and "0" stays "0".
                    lifeInfoBean.zan = (Utils.parseInt(lifeInfoBean.zan) - 1).let {
                        if (it > 0)
                            it
                        else null
                    }?.toString() ?: "0"
                }
                operationSuccessCallback.invoke()
            }, { e: Throwable? ->
                if (e is GsonConvertForRx.ServerErrorException) {
                    ToastUtil.show(e.message)
                }
                e?.printStackTrace()
            })
}

/**
 * Sends a collect request of type "life_member" for the item's uid. The callback runs only on
 * success, and only server errors are toasted.
 */
fun requestCollect(lifeInfoBean: LifeInfoBean, isCollect: Boolean, context: Context? = null, operationSuccessCallback: () -> Unit) {
    val param = JSONObject().apply {
        put("type", "life_member")
        put("can_id", lifeInfoBean.uid)
        put("status", if (isCollect) "1" else "0")
    }.toString()
    HttpUtils.postWithObserver("life/collect/collect", param)
            .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribe({ response ->
                context?.let {
                    Toast.makeText(it, response.message, Toast.LENGTH_SHORT).show()
                }
                lifeInfoBean.is_follow = if (isCollect) "1" else "0"
                operationSuccessCallback.invoke()
            }, { e: Throwable? ->
                if (e is GsonConvertForRx.ServerErrorException) {
                    ToastUtil.show(e.message)
                }
                e?.printStackTrace()
            })
}
