/*
 * Shows a paged, pull-to-refresh list of live rooms under four tab headers and lets the user
 * follow or unfollow a shop from a row. onActivityCreated wires the RecyclerView, the tab clicks
 * and the SmartRefreshLayout. Refreshes, load mores, tab switches and successful follow changes
 * all end in requestLiveList, which posts page and status and replaces or appends the adapter's
 * rows. setTitleNav restyles the headers and picks the status, and requestLiveSubscribe reports
 * back to the adapter through its callback. page and status live in the companion object, so every
 * instance of this fragment shares them.
 */
package com.dorronor.waimai.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.LiveListAdapter
import com.dorronor.waimai.model.LiveListDataBean
import com.dorronor.waimai.widget.LivelistItemDecoration
import com.dorronor.waimai.widget.MyTitle
import com.liaoinstan.springview.utils.DensityUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.fragment_live_page.*

import org.json.JSONObject

class LivePageFragment : LiveBaseFragment() {
    /**
     * Created in onActivityCreated; its click listener sends follow actions from the rows to
     * requestLiveSubscribe.
     */
    lateinit var liveListAdapter: LiveListAdapter
    /**
     * The host activity, taken in onActivityCreated; setTitleNav reads colors and the underline
     * drawable through it.
     */
    lateinit var mContext: Context
    private val gson = Gson()
    /**
     * Holds the "from" argument read on creation; only the value "main" hides the title's back
     * button.
     */
    private var from = ""

    /**
     * When the fragment is shown again, autoRefresh fires the refresh listener, so the current tab
     * reloads from page 1; hiding it starts nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            srlMain.autoRefresh()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no "from" argument the safe call yields null, and toString turns that into the text
        // "null", which is not "main", so the back button stays visible.
        from = arguments?.getString("from").toString()
        logd("直播页面的from == $from")

        if ("main" == from) {
            mTitle.hideBack()
        }

        // The shared page and status are reset here, so a new instance starts on the first tab at
        // page 1 whatever another instance left in them.
        page = 1
        status = "0"
        // The !! throws if the fragment has no activity at this point.
        mContext = activity!!
        mRvList.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
        liveListAdapter = LiveListAdapter(context!!)
        mRvList.addItemDecoration(LivelistItemDecoration(DensityUtil.dip2px(mContext, 8f), mRvList))
        mRvList.adapter = liveListAdapter
        // Only the "tv_attention" action is acted on; any other action type is just logged and its
        // callback is not called.
        liveListAdapter.setOnClickListener { actionType, shopId, subStatus, callback ->
            logd("点击了 $actionType")
            if ("tv_attention" == actionType) {
                requestLiveSubscribe(shopId, subStatus, callback)
            }
        }
        // The four headers map to setTitleNav types 1 to 4, which set status "0", "1", "2" and
        // "-1".
        tv_living.setOnClickListener {
            setTitleNav(1)
        }
        tv_well_live.setOnClickListener {
            setTitleNav(2)
        }
        tv_replay.setOnClickListener {
            setTitleNav(3)
        }
        tv_subscribe.setOnClickListener {
            setTitleNav(4)
        }
        // A pull down resets to page 1, so its answer replaces the list; a pull up asks for the
        // next page (for example 2 after 1), whose answer is appended.
        srlMain.setOnRefreshListener {
            page = 1
            requestLiveList()
            logd("刷新...")
        }
        srlMain.setOnLoadMoreListener {
            logd("加载更多...")
            page++
            requestLiveList()
        }
        // Starts the first load through the refresh listener, using the page 1 and status "0" set
        // above.
        srlMain.autoRefresh()
    }

    /**
     * Each branch makes one header 18 sp, bold, color_333333 with the oval drawable under it, and
     * the other three 14 sp, normal, color_666666 with no drawable, then sets the status that tab
     * stands for. The drawable's bounds are set from its minimum size because setCompoundDrawables
     * draws it only within given bounds. A type outside 1 to 4 leaves styles and status as they
     * were but still reloads.
     */
    private fun setTitleNav(type: Int) {
        when (type) {
            1 -> {
                tv_living.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                tv_living.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                tv_living.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
                val underline = mContext.getDrawable(R.drawable.bottom_shape_oval)
                underline?.setBounds(0, 0, underline.minimumWidth, underline.minimumHeight)
                tv_living.setCompoundDrawables(null, null, null, underline)

                tv_well_live.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_well_live.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_well_live.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_well_live.setCompoundDrawables(null, null, null, null)

                tv_replay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_replay.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_replay.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_replay.setCompoundDrawables(null, null, null, null)

                tv_subscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_subscribe.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_subscribe.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_subscribe.setCompoundDrawables(null, null, null, null)
                status = "0"
            }
            2 -> {
                tv_well_live.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                tv_well_live.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                tv_well_live.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
                val underline = mContext.getDrawable(R.drawable.bottom_shape_oval)
                underline?.setBounds(0, 0, underline.minimumWidth, underline.minimumHeight)
                tv_well_live.setCompoundDrawables(null, null, null, underline)

                tv_living.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_living.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_living.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_living.setCompoundDrawables(null, null, null, null)

                tv_replay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_replay.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_replay.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_replay.setCompoundDrawables(null, null, null, null)

                tv_subscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_subscribe.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_subscribe.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_subscribe.setCompoundDrawables(null, null, null, null)
                status = "1"
            }
            3 -> {
                tv_replay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                tv_replay.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                tv_replay.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
                val underline = mContext.getDrawable(R.drawable.bottom_shape_oval)
                underline?.setBounds(0, 0, underline.minimumWidth, underline.minimumHeight)
                tv_replay.setCompoundDrawables(null, null, null, underline)

                tv_well_live.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_well_live.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_well_live.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_well_live.setCompoundDrawables(null, null, null, null)

                tv_living.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_living.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_living.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_living.setCompoundDrawables(null, null, null, null)

                tv_subscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_subscribe.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_subscribe.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_subscribe.setCompoundDrawables(null, null, null, null)
                status = "2"
            }
            4 -> {
                tv_subscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                tv_subscribe.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                tv_subscribe.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
                val underline = mContext.getDrawable(R.drawable.bottom_shape_oval)
                underline?.setBounds(0, 0, underline.minimumWidth, underline.minimumHeight)
                tv_subscribe.setCompoundDrawables(null, null, null, underline)

                tv_well_live.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_well_live.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_well_live.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_well_live.setCompoundDrawables(null, null, null, null)

                tv_living.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_living.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_living.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_living.setCompoundDrawables(null, null, null, null)

                tv_replay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv_replay.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tv_replay.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
                tv_replay.setCompoundDrawables(null, null, null, null)
                status = "-1"
            }
        }
        // Switching tabs restarts at page 1, so the new tab's answer replaces the old rows instead
        // of being appended to them.
        page = 1
        requestLiveList()
    }

    /**
     * Asks the server to change one shop's follow state and tells the adapter through callback
     * whether the change was accepted.
     */
    private fun requestLiveSubscribe(shopId: String, subStatus: String, callback: (Boolean) -> Unit) {
        val params = JSONObject()
        params.put("shop_id", shopId)
        // The request carries the opposite of the current state: subStatus "1" sends "0", and any
        // other value, including "0", sends "1".
        params.put("status", if ("1" == subStatus) "0" else "1")
        HttpUtils.postUrl(context, "client/live/subscribe/subscribe", params.toString(), false, object : OnRequestSuccessCallback {
            override fun onSuccess(url: String?, s: String?) {
                logd("获取数据成功 == $s")
                if (!TextUtils.isEmpty(s)) {
                    // The reply is parsed with the list's bean; only its error and message fields
                    // are read here.
                    val liveListDataBean: LiveListDataBean = gson.fromJson(s, LiveListDataBean::class.java)
                    if ("0" == liveListDataBean.error) {
                        callback(true)
                        // The reload starts again from the first page of the current status, so
                        // each room shows once with the shop's new follow state.
                        page = 1
                        requestLiveList()
                    } else {
                        callback(false)
                        ToastUtil.show(liveListDataBean.message)
                    }
                }
            }

            // A network failure reports false to the caller, and no reload follows.
            override fun onErrorAnimate() {
                logd("获取数据失败...")
                callback(false)
            }

            override fun onBeforeAnimate() {

            }
        })
    }

    /**
     * Posts the current page and status and puts the returned rows into the adapter; refreshes,
     * load mores, tab switches and successful follow changes all fetch the list through here.
     */
    private fun requestLiveList() {
        // The answer is applied to the page and tab it was asked for: another request may change
        // them before it arrives, and an answer for a tab no longer chosen is dropped.
        val requestPage = page
        val requestStatus = status
        val params = JSONObject()
        // "-1" requests the subscription list; other statuses filter the live list
        val httpUrl = if (status == "-1") {
            "client/live/subscribe/index"
        } else {
            params.put("status", status)
            "client/live/index/index"
        }
        // The page is sent to both endpoints, while the subscription endpoint gets no status.
        params.put("page", page)
        HttpUtils.postUrl(context, httpUrl, params.toString(), false, object : OnRequestSuccessCallback {
            override fun onSuccess(url: String?, s: String?) {
                logd("获取数据成功 == $s")
                // The indicator matching the page is closed before parsing, so it also stops when
                // the body is empty or reports an error. An answer after the view is gone is dropped,
                // and so is a load more whose page a reload has reset since.
                if (view == null) return
                if (requestPage == 1) srlMain.finishRefresh() else srlMain.finishLoadMore()
                // For example, a load more for page 3 overtaken by a pull down (page back to 1)
                // fails requestPage == page and is ignored, while the page 1 answer is kept as
                // long as the tab is unchanged.
                if (!TextUtils.isEmpty(s) && requestStatus == status && (requestPage == 1 || requestPage == page)) {
                    val liveListDataBean: LiveListDataBean = gson.fromJson(s, LiveListDataBean::class.java)
                    if ("0" == liveListDataBean.error) {
                        val list = liveListDataBean.data.items

                        // Page 1 replaces the adapter's rows; any later page is appended after the
                        // rows already shown.
                        if (requestPage == 1) {
                            liveListAdapter.setData(list)
                        } else {
                            liveListAdapter.addData(list)
                        }
                    } else {
                        ToastUtil.show(liveListDataBean.message)
                    }
                }
            }

            override fun onErrorAnimate() {
                logd("获取数据失败...")
                // A failed load more gives its page back (unless a reload has reset it since), so
                // the next one asks for it again.
                if (view == null) return
                // For example, page is 3 while that load more runs; on failure it drops back to 2,
                // so the next pull up asks for page 3 again.
                if (requestPage == 1) srlMain.finishRefresh() else { srlMain.finishLoadMore(); if (requestPage == page) page-- }
            }

            override fun onBeforeAnimate() {

            }
        })
    }


    /**
     * page and status belong to the class, not to an instance, so every LivePageFragment and any
     * code reading them through the companion sees the same values.
     */
    companion object {
        /**
         * Pages count from 1; a refresh or tab change sets it to 1, a load more adds one and a
         * failed load more takes one back.
         */
        var page: Int = 1
        /**
         * One of "0", "1", "2" or "-1" as set by setTitleNav; "-1" switches requestLiveList to the
         * subscription endpoint.
         */
        var status: String = "0"
        /**
         * Writes debug output under one fixed tag for every message from this fragment.
         */
        fun logd(msg: String) {
            Log.d("jyw", msg)
        }
    }
}
