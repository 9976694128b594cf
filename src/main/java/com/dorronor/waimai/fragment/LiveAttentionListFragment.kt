/*
 * Shows a paged list of live rooms from the subscribe index endpoint in a RecyclerView.
 * Pull-to-refresh reloads page 1, and load more fetches the next page. The page counter lives in
 * the companion object. It is reset on refresh and after a successful subscribe toggle, raised on
 * load more, and lowered again when a load more fails. Each request keeps its own page number, so
 * its answer either replaces the list or is appended to it. Tapping an item's attention button
 * posts the flipped subscription state, reports the result through the adapter's callback and then
 * reloads from page 1.
 */
package com.dorronor.waimai.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.LiveListAdapter
import com.dorronor.waimai.model.LiveListDataBean
import com.dorronor.waimai.widget.LivelistItemDecoration
import com.liaoinstan.springview.utils.DensityUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject

class LiveAttentionListFragment: LiveBaseFragment() {

    companion object {
        /**
         * Page number for the next list request. It sits in the companion object, so it is shared
         * by every instance of this fragment and outlives the view until onActivityCreated sets it
         * back to 1.
         */
        var page = 1

        fun logd(msg: String) {
            Log.d("jyw", msg)
        }
    }

    /**
     * Taken from the host activity in onActivityCreated and used to turn 8dp into pixels for the
     * item spacing.
     */
    lateinit var mContext: Context

    /**
     * Built in onActivityCreated. Every list answer goes to it: setData for page 1 and addData for
     * later pages.
     */
    lateinit var liveListAdapter: LiveListAdapter
    private val gson = Gson()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_attentionlist_page, container, false)
    }

    /**
     * Each time the fragment is shown again, the refresh indicator starts, which runs the refresh
     * listener and reloads page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            view!!.findViewById<SmartRefreshLayout>(R.id.srlMain).autoRefresh()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reset here because the shared counter may still hold a page from an earlier instance.
        page = 1
        mContext = activity!!

        // Vertical list with 8dp spacing between items. The adapter is attached before the first
        // refresh is started below, so the first answer has somewhere to go.
        view!!.findViewById<RecyclerView>(R.id.mRvList).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        liveListAdapter = LiveListAdapter(context!!)
        view!!.findViewById<RecyclerView>(R.id.mRvList).addItemDecoration(LivelistItemDecoration(DensityUtil.dip2px(mContext, 8f), view!!.findViewById<RecyclerView>(R.id.mRvList)))
        view!!.findViewById<RecyclerView>(R.id.mRvList).adapter = liveListAdapter

        //item点击事件的回调
        liveListAdapter.setOnClickListener { actionType, shopId, status, callback ->
            logd("点击了 $actionType")
            // Only the attention button is handled here. Other action types are only logged.
            when (actionType) {
                "tv_attention" -> {
                    requestLiveSubscribe(shopId, status, callback)
                }
            }
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.srlMain).setOnRefreshListener{
            // A refresh always restarts at page 1, so its answer replaces the list instead of
            // being appended.
            page = 1
            requestLiveList()
            logd("刷新...")
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.srlMain).setOnLoadMoreListener{
            logd("加载更多...")
            // The page is raised before the request is sent. For example, at page 2 a load more
            // asks for page 3, and if that fails onErrorAnimate lowers the page back to 2.
            page++
            requestLiveList()
        }
        // Starts the first load by running the refresh listener above.
        view!!.findViewById<SmartRefreshLayout>(R.id.srlMain).autoRefresh()
    }

    /**
     * Toggles the subscription for one shop. The callback gets true only when the error field is
     * "0". It gets false on any other error value or on a failed request, and is not called at all
     * when the body is empty.
     */
    private fun requestLiveSubscribe(shopId: String, status: String, callback: ((Boolean) -> Unit)?) {
        val params = JSONObject()
        params.put("shop_id", shopId)
        // The server receives the opposite of the current state. A current "1" sends "0", and any
        // other value, including "0" or an empty string, sends "1".
        val newStatus = if ("1" == status) "0" else "1"
        params.put("status", newStatus)
        HttpUtils.postUrl(context, "client/live/subscribe/subscribe", params.toString(), false, object : OnRequestSuccessCallback{
            override fun onSuccess(url: String?, jsonString: String?) {
                logd("获取数据成功 == $jsonString")
                if (!TextUtils.isEmpty(jsonString)) {
                    // The answer is parsed with the list bean only to read its error and message
                    // fields.
                    val data = gson.fromJson(jsonString, LiveListDataBean::class.java)
                    if ("0" == data.error) { //关注成功
                        callback?.invoke(true)
                        // Reloads from the first page, so each room shows once with its new state.
                        page = 1
                        requestLiveList() //刷新请求
                    } else {
                        callback?.invoke(false)
                        ToastUtil.show(data.message)
                    }
                }
            }

            override fun onErrorAnimate() {
                logd("获取数据失败...")
                callback?.invoke(false)
            }

            override fun onBeforeAnimate() {
                
            }
        })
    }

    private fun requestLiveList() {
        // The answer is applied to the page it was asked for, which a later request may change.
        val requestPage = page
        val params = JSONObject()
        // Same value as requestPage, because nothing runs between the two reads.
        params.put("page", page)

        HttpUtils.postUrl(context, "client/live/subscribe/index", params.toString(), false, object : OnRequestSuccessCallback{
            override fun onSuccess(url: String?, jsonString: String?) {
                logd("获取数据成功 == $jsonString")
                // Page 1 came from refresh and later pages from load more, so the matching
                // indicator is stopped. This happens before parsing so it stops even on an empty
                // body. An answer that comes after the view is gone is dropped.
                val srlMain = view?.findViewById<SmartRefreshLayout>(R.id.srlMain) ?: return
                if (requestPage == 1) srlMain.finishRefresh()
                else srlMain.finishLoadMore()

                // A load more whose page a reload has reset since is not appended.
                if (!TextUtils.isEmpty(jsonString) && (requestPage == 1 || requestPage == page)) {
                    val data = gson.fromJson(jsonString, LiveListDataBean::class.java)
                    if ("0" == data.error) {
                        val liveList = data.data.items
                        // For example, a refresh for page 1 replaces the whole list, while a load
                        // more for page 3 appends its items, and only if the page is still 3 when
                        // the answer arrives.
                        when(requestPage) {
                            1 -> liveListAdapter.setData(liveList)
                            else -> liveListAdapter.addData(liveList)
                        }
                    } else {
                        // On a server error the list is left unchanged and the server's message is
                        // shown.
                        ToastUtil.show(data.message)
                    }
                }
            }

            override fun onErrorAnimate() {
                logd("获取数据失败...")
                // Same indicator rule on failure. A failed load more gives its page back, unless
                // a reload has reset it since, so the next load more requests it again.
                val srlMain = view?.findViewById<SmartRefreshLayout>(R.id.srlMain) ?: return
                if (requestPage == 1) srlMain.finishRefresh()
                else { srlMain.finishLoadMore(); if (requestPage == page) page-- }
            }

            override fun onBeforeAnimate() {

            }
        })
    }
}
