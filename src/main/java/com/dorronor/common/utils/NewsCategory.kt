/*
 * Drives a paged news list with category tabs. The constructor fills a RecyclerView with the
 * initial news items and builds a MagicIndicator tab bar from the category items. Choosing a
 * different tab and loading more both go through requestPageData, which posts the category id and
 * page number and then replaces or extends the adapter's list on the main thread. currentPage,
 * currentCateId and pageRound are shared between the listeners and the response handlers.
 * setNestedScrollView is optional and only lets a tab change scroll the outer view.
 */
package com.dorronor.common.utils

import android.content.Context

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.adapter.CateNavigatorAdapter
import com.dorronor.common.adapter.NewsAdapter
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.NewsComponent
import com.dorronor.waimai.utils.GsonConvertForRx
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.json.JSONObject

class NewsCategory(private val context: Context, indicator: MagicIndicator, recyclerView: RecyclerView, private val refresh: SmartRefreshLayout, newsComponent: NewsComponent, private var adapter: NewsAdapter = NewsAdapter(context)) {
    private var nestedScrollView: NestedScrollView? = null
    private var scrollHeight: Int = 0
    private var currentPage: Int = 0
    private var currentCateId = ""
    /**
     * Counts first-page requests; each response is checked against the round it was sent in.
     */
    private var pageRound = 0

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.addData(newsComponent.news_items)
        recyclerView.adapter = adapter
        refresh.setOnLoadMoreListener {
            // The page count advances before the request; a failed request gives it back.
            currentPage += 1
            requestPageData(currentCateId, currentPage)
        }
        val navigator = CommonNavigator(context)
        val cateAdapter = CateNavigatorAdapter()
        val containerHelper = FragmentContainerHelper(indicator)
        cateAdapter.setOnCateSelectListener { cate, index ->
            if (currentCateId != cate.cate_id) {
                currentCateId = cate.cate_id
                currentPage = 1
                requestPageData(currentCateId, currentPage)
                containerHelper.handlePageSelected(index)
                // Runs only after setNestedScrollView; otherwise the outer view stays where it is.
                nestedScrollView?.scrollTo(0, scrollHeight)
            }
        }
        cateAdapter.addData(newsComponent.cate_items)
        navigator.adapter = cateAdapter
        indicator.navigator = navigator
        // The initial items count as page 1 of category "0", so the first load-more asks for page
        // 2, and a tab whose cate_id is "0" is skipped as already shown.
        currentPage = 1
        currentCateId = "0"
    }

    fun setNestedScrollView(view: NestedScrollView, scrollHeight: Int) {
        this.nestedScrollView = view
        this.scrollHeight = scrollHeight
    }

    private fun requestPageData(cateId: String, page: Int) {
        // A first page starts the list over: a load-more still waiting is ended, and its answer is
        // dropped when it comes.
        if (page == 1) { refresh.finishLoadMore(); pageRound++ }
        val round = pageRound
        val params = JSONObject()
        params.put("cate_id", cateId)
        params.put("page", page)
        HttpUtils.postWithObserver("news/news/getNews", params.toString())
                .map(object : GsonConvertForRx<BaseResponse<BaseItems<NewsComponent.Item>>>() {

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Example: load-more for page 3 is sent in round 2, then a tab change moves
                    // the round to 3; the page 3 answer carries round 2 and is dropped.
                    if (round != pageRound) return@subscribe
                    if (page == 1) {
                        // Clearing waits for a successful answer, so the old list stays on screen
                        // while the new category loads.
                        adapter.clearData()
                    }
                    adapter.addData(it.data.items)
                    adapter.notifyDataSetChanged()
                    refresh.finishLoadMore()
                }, {
                    if (round != pageRound) return@subscribe
                    if (it is GsonConvertForRx.ServerErrorException) {
                        ToastUtil.show(it.message)
                    }
                    it?.printStackTrace()
                    refresh.finishLoadMore()
                    // Only load-more pages are given back; a failed page 1 leaves currentPage at
                    // 1.
                    if (page > 1) currentPage--
                })
    }
}
