/*
 * Runs one section of a feed page: a tab indicator, a three-column sub-category grid and a paged
 * item list that loads from "life/life/items", plus two top-level calls that like or collect an
 * item. The constructor wires views and adapters by the mode in lifeFrom, and initListener routes
 * grid taps, tab taps and load-more into requestListData. The grid's null item opens
 * showCateSelectDialog, which fetches and caches the category tree on first use and, on confirm,
 * refills both the grid and the tabs. currentPage, selectSubCategory, status and listRound are
 * shared by every path, and listRound lets a page-1 request outdate any answer still in flight.
 */
package com.dorronor.common.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dida.user.R
import com.dorronor.common.adapter.HpSubCategoryAdapter2
import com.dorronor.common.adapter.LifeCateNavigatorAdapter
import com.dorronor.common.adapter.LifeListAdapter
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.dialog.HpSelectCateDialog
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.Data
import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.waimai.utils.GsonConvertForRx
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.json.JSONObject

/**
 * lifeFrom picks the mode: "life" shows fixed tabs from a string array in adjust mode, hides the
 * title and grid, and adds no scroll listener; "second" lays the list out in two columns; any
 * other value uses one column.
 */
class LifeComponentManager(private val context: Context, private val componentView: View, private val nestedScrollView: SuperNestedScrollView, lifeComponent: LifeComponent) {

    private val TAG = LifeComponentManager::class.java.canonicalName
    private val indicator: MagicIndicator
    private val refresh: SmartRefreshLayout
    private val navigatorAdapter: LifeCateNavigatorAdapter
    private val containerHelper: FragmentContainerHelper
    private val categoryAdapter: HpSubCategoryAdapter2
    private val listAdapter: LifeListAdapter
    private var lifeFrom: String = lifeComponent.lifefrom
    private var commentType: String = lifeComponent.comment
    /**
     * Null means no category filter; when set, its parent_id and cate_id are sent as cat_id and
     * cate_id.
     */
    private var selectSubCategory: HpCateInfoBean.HpSubCateInfoBean? = null
    /**
     * Cached category tree; null makes showCateSelectDialog fetch it first.
     */
    private var cateListData: List<HpCateInfoBean>? = null
    /**
     * One-based page; load-more raises it before requesting, and a failed later page lowers it
     * again.
     */
    private var currentPage: Int = 1
    /**
     * Set only in "life" mode, to the tapped tab's index, and never cleared afterwards, so it is
     * sent with every later request.
     */
    private var status: Int? = null
    /**
     * Generation counter: each page-1 request raises it, and answers tagged with an older value
     * are ignored.
     */
    private var listRound = 0

    init {
        indicator = componentView.findViewById(R.id.mi_indicator)
        val cateRv = componentView.findViewById<RecyclerView>(R.id.rvCateList)
        val listRv = componentView.findViewById<RecyclerView>(R.id.rvList)
        refresh = componentView.findViewById(R.id.srlMain)
        val tvTitle = componentView.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = lifeComponent.life_title
        // Pull-to-refresh is off, so paging happens only through load-more.
        refresh.isEnableRefresh = false
        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = "life" == lifeFrom
        navigatorAdapter = LifeCateNavigatorAdapter()
        containerHelper = FragmentContainerHelper(indicator)
        navigator.adapter = navigatorAdapter
        indicator.navigator = navigator
        cateRv.layoutManager = GridLayoutManager(context, 3)
        categoryAdapter = HpSubCategoryAdapter2(context)
        cateRv.adapter = categoryAdapter
        listRv.layoutManager = if ("second" == lifeFrom) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        listAdapter = LifeListAdapter(context, commentType)
        // The component's own items show until the first page-1 answer clears them.
        listAdapter.addData(lifeComponent.items)
        listRv.adapter = listAdapter
        if ("life" == lifeFrom) {
            tvTitle.visibility = View.GONE
            indicator.visibility = View.VISIBLE
            cateRv.visibility = View.GONE
            navigatorAdapter.notSelectFlag = false
            val tabs = context.resources.getStringArray(R.array.life_navigators)
            // These tabs carry only a title; the tapped index, not a category, drives the request
            // as status.
            val tabList = tabs.map {
                HpCateInfoBean.HpSubCateInfoBean().apply {
                    title = it
                }
            }
            navigatorAdapter.addData(tabList)
            navigatorAdapter.notifyDataSetChanged()
        }
        initListener()
    }

    private fun initListener() {
        // A null item opens the category picker instead of filtering; a real item resets to page 1
        // and moves the tab highlight to the same position.
        categoryAdapter.setOnItemClickListener { position, item ->
            if (item != null) {
                selectSubCategory = item
                currentPage = 1
                // notSelectFlag is set when the current selection is absent from the tabs, so
                // picking one turns tab highlighting back on.
                if (navigatorAdapter.notSelectFlag) {
                    navigatorAdapter.notSelectFlag = false
                    navigatorAdapter.notifyDataSetChanged()
                }
                containerHelper.handlePageSelected(position)
                requestListData(currentPage)
            } else {
                showCateSelectDialog()
            }
        }
        // Outside "life" mode, tapping the tab whose cate_id matches the current selection does
        // nothing; in "life" mode every tap, repeats included, reloads page 1 with status set to
        // the index.
        navigatorAdapter.setOnCateSelectListener { item, index ->
            if ("life" != lifeFrom) {
                if (item.cate_id != selectSubCategory?.cate_id) {
                    currentPage = 1
                    selectSubCategory = item
                    // Keeps the grid's highlight in step with the chosen tab.
                    categoryAdapter.selectSubCategory = item
                    if (navigatorAdapter.notSelectFlag) {
                        navigatorAdapter.notSelectFlag = false
                        navigatorAdapter.notifyDataSetChanged()
                    }
                    containerHelper.handlePageSelected(index)
                    requestListData(currentPage)
                }
            } else {
                currentPage = 1
                status = index
                containerHelper.handlePageSelected(index)
                requestListData(currentPage)
            }
        }
        refresh.setOnLoadMoreListener(
                OnLoadMoreListener {
                    currentPage++
                    requestListData(currentPage)
                }
        )

        // Show the indicator only once the page has scrolled past the list's top
        (if ("life" == lifeFrom) null else nestedScrollView)?.addOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val componentViewTopPx = refresh.top - dp2px(40, context).toInt() - 10 + componentView.top
            val visibility = if ((scrollY >= componentViewTopPx) && !categoryAdapter.isEmpty)
                View.VISIBLE
            else
                View.GONE
            // The view is touched only when the state flips, not on every scroll event.
            if (visibility != indicator.visibility) {
                indicator.visibility = visibility
            }
        }
    }

    private fun requestListData(page: Int) {
        // A first page starts the list over: a load-more still waiting is ended, and its answer is
        // dropped when it comes.
        if (page == 1) { refresh.finishLoadMore(); listRound++ }
        // Captured so both callbacks can tell whether a newer page-1 request has started since.
        val round = listRound
        val request = JSONObject().apply {
            // Reads the currentPage field; every caller passes currentPage as page, so the two
            // agree.
            put("page", currentPage)
            put("comment_type", commentType)
            put("from", lifeFrom)
            status?.let {
                put("status", it)
            }
            selectSubCategory?.apply {
                put("cat_id", parent_id)
                put("cate_id", cate_id)
            }
        }.toString()
        HttpUtils.postWithObserver("life/life/items", request)
                .map(object : GsonConvertForRx<BaseResponse<BaseItems<LifeInfoBean>>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (round != listRound) return@subscribe
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        listAdapter.clearData()
                    }
                    listAdapter.addData(response.data.items)
                    listAdapter.notifyDataSetChanged()
                    refresh.finishLoadMore()
                }, { e: Throwable? ->
                    if (round != listRound) return@subscribe
                    // Server errors are shown to the user; any other failure is only logged.
                    if (e is GsonConvertForRx.ServerErrorException) {
                        ToastUtil.show(e.message)
                    }
                    e?.printStackTrace()
                    // A failed page is given back, so the next load more asks for it again.
                    refresh.finishLoadMore()
                    if (page > 1) currentPage--
                })
    }

    /**
     * Loads the category tree for the picker; on success it caches the tree and calls
     * showCateSelectDialog again, which now opens the dialog, and on failure the cache stays null
     * so the next tap retries.
     */
    private fun requestCateList() {
        val request = JSONObject().apply {
            put("from", lifeFrom)
        }.toString()
        HttpUtils.postWithObserver("life/cate/items", request)
                .map(object : GsonConvertForRx<BaseResponse<BaseItems<HpCateInfoBean>>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribe({ response ->
                    cateListData = response.data.items
                    showCateSelectDialog()
                }, { e: Throwable? ->
                    if (e is GsonConvertForRx.ServerErrorException) {
                        ToastUtil.show(e.message)
                    }
                    e?.printStackTrace()
                })
    }

    private fun showCateSelectDialog() {
        if (cateListData == null) {
            requestCateList()
        } else {
            // The dialog gets the full tree and the grid's current list as its starting choice.
            val selectCateDialog = HpSelectCateDialog(context, cateListData!!, categoryAdapter.cateList)
            // On confirm, the grid and tabs are both replaced by the chosen list. If the current
            // selection is still in it, only the highlight moves; if it was dropped, the filter is
            // cleared and page 1 reloads; with no selection at all, nothing reloads.
            selectCateDialog.onConfirmClickListener = {
                categoryAdapter.clearData()
                categoryAdapter.addData(it)
                categoryAdapter.notifyDataSetChanged()
                val index = categoryAdapter.selectedSubCategoryIndex
                navigatorAdapter.clearData()
                navigatorAdapter.addData(it)
                navigatorAdapter.notSelectFlag = index < 0
                navigatorAdapter.notifyDataSetChanged()
                if (index >= 0) {
                    containerHelper.handlePageSelected(index)
                } else if (selectSubCategory != null) {
                    selectSubCategory = null
                    currentPage = 1
                    requestListData(currentPage)
                }
            }
            selectCateDialog.show()
        }
    }
}

/**
 * Sends a like ("1") or unlike ("0") for the item and, on success, updates is_zan and the zan
 * count on the bean itself before calling the callback. The callback never runs on failure, and a
 * toast shows only when a context is given.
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
                    // The count is kept as a string, e.g. "5" becomes "6".
                    lifeInfoBean.zan = (Utils.parseInt(lifeInfoBean.zan) + 1).toString()
                } else {
                    lifeInfoBean.is_zan = "0"
                    // An unlike never drops the count below zero: "5" becomes "4", while "1" or
                    // "0" gives a value that is not above 0, which becomes null and then "0".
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
 * Follows or unfollows the item's poster, sending uid as can_id under type "life_member", and on
 * success sets is_follow on the bean and calls the callback; failures leave the bean unchanged.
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
