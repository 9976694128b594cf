/*
 * Loads one page of mall orders for a given status and publishes the outcome through three
 * LiveData fields. requestOrderList posts the filter as a JSON body and parses the reply off the
 * main thread. It then sets state, tip and pageData on the main thread. state starts at
 * STATE_LOADING and moves to STATE_CONTENT or STATE_ERROR once a reply or a failure arrives.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dida.user.R
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.OrderItemBean
import com.dorronor.mall.model.PageData
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.utils.GsonConvertForRx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class QianggouListViewModel(application: Application): BaseViewModel(application) {
    val state = MutableLiveData<ViewState>().apply { value = ViewState.STATE_LOADING }
    val tip = MutableLiveData<String>()
    /**
     * Each value pairs the requested page number with that page's items only, so pages 1 and 2
     * arrive as separate values.
     */
    val pageData = MutableLiveData<PageData<List<OrderItemBean>>>()

    fun requestOrderList(context: Context, status: Int, page: Int, from: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("status", status)
            jsonObject.put("page", page)
            // from is sent only when it is non-null and non-empty; otherwise the key is left out
            // of the body.
            from?.let {
                if (it.length > 0) {
                    jsonObject.put("from", it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If building the body fails, no request is made and state stays at STATE_LOADING.
            return
        }
        addDisposable(
                HttpUtils.postWithObserver("mall/order/orderlist", jsonObject.toString())
                        .map(object : GsonConvertForRx<BaseResponse<BaseItems<OrderItemBean>>>() {})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(DialogTransformer(context, true))
                        .subscribeWith(object : AbsApiSubscriber<BaseResponse<BaseItems<OrderItemBean>>>() {
                            override fun onSuccess(t: BaseResponse<BaseItems<OrderItemBean>>?) {
                                state.value = ViewState.STATE_CONTENT
                                // A null reply, or one without data, still switches state to
                                // STATE_CONTENT but leaves pageData unchanged.
                                t?.data?.let {
                                    val items = it.items
                                    // an empty page after the first one means the list is exhausted
                                    if (page > 1 && items.isEmpty()) {
                                        tip.value = getApplication<MyApplication>().getString(R.string.mall_no_more_data)
                                    }
                                    // An empty later page is still published: page 3 with no items
                                    // sets the tip, then posts PageData(3, []).
                                    pageData.value = PageData(page, items)
                                }
                            }

                            override fun onFailure(t: Throwable?, error: String?) {
                                t?.printStackTrace()
                                // The server's error text wins over the exception message; if both
                                // are empty, tip keeps its previous value.
                                if (!TextUtils.isEmpty(error)) {
                                    tip.value = error
                                } else if (t != null && !TextUtils.isEmpty(t.message)) {
                                    tip.value = t.message
                                }
                                state.value = ViewState.STATE_ERROR
                            }
                        })
        )
    }


}
