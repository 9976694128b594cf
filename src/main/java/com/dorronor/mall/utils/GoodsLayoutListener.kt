/*
 * Sets up the goods module on its first layout pass. It picks a list or a grid, shows the first
 * page that came with the index, and builds one tappable text for each category behind an added
 * "all" entry. cateId and page are shared state: a category tap sets the id and resets page to 1,
 * and load-more increments page. request posts both values, appending the answer when page is
 * above 1 and replacing the list otherwise. Load-more stays enabled only while the last page shown
 * has has_more set.
 */
package com.dorronor.mall.utils

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.HpRecommendCardAdapter
import com.dorronor.mall.adapter.HpRecommendListAdapter
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpGoodsBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Once the goods module is laid out: fills the category row ("all" first), shows the first page
 * that came with the index, and pages through client/mall/product/items on load-more. Choosing a
 * category starts again at page 1. Style "one" is a list, any other a two-column grid.
 */
class GoodsLayoutListener(
    private val rootView: View,
    private val parent: ViewGroup,
    private val categoryRow: View,
    private val goodsBean: GoodsBean?,
    private val hpGoodsBean: HpGoodsBean,
    private val rvGoods: RecyclerView,
    private val gdSmartRefresh: SmartRefreshLayout
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Chosen once at construction; onGlobalLayout repeats the same style test for the layout
     * manager, so the adapter and the layout always match.
     */
    private val adapter = if (hpGoodsBean.newX?.style == "one") HpRecommendListAdapter(null, null, null)
    else HpRecommendCardAdapter(null, null, null)
    private var cateId = ""
    private var page = 1

    override fun onGlobalLayout() {
        // Removed first so the setup runs once, even though later layout passes would call it
        // again.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        rvGoods.layoutManager = if (hpGoodsBean.newX?.style == "one") LinearLayoutManager(parent.context)
        else GridLayoutManager(parent.context, 2)
        rvGoods.adapter = adapter
        show(goodsBean, false)
        val cates = categoryRow as ViewGroup
        cates.removeAllViews()
        // The "all" entry has an empty id, which equals the starting cateId, so it is marked at
        // start and asks the server with an empty cate_id.
        val all = HpGoodsBean.CateBean().apply { cate_id = ""; title = parent.context.getString(R.string.modules_all) }
        (listOf(all) + (hpGoodsBean.cates ?: emptyList())).forEach { cate ->
            val tv = TextView(parent.context)
            tv.text = cate.title
            tv.gravity = Gravity.CENTER
            tv.setPadding(30, 0, 30, 0)
            tv.tag = cate.cate_id
            tv.setOnClickListener {
                cateId = cate.cate_id ?: ""
                // Picking any category, even the one already chosen, restarts at page 1, and its
                // answer replaces the list.
                page = 1
                mark(cates)
                request()
            }
            cates.addView(tv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        mark(cates)
        gdSmartRefresh.setOnLoadMoreListener {
            page++
            request()
        }
    }

    private fun mark(cates: ViewGroup) {
        for (i in 0 until cates.childCount) {
            val tv = cates.getChildAt(i) as TextView
            // The entry whose tag equals cateId turns red and the rest turn dark grey.
            tv.setTextColor(Color.parseColor(if (tv.tag == cateId) "#FF4D5B" else "#333333"))
        }
    }

    private fun show(goods: GoodsBean?, append: Boolean) {
        if (!append) adapter.data.clear()
        // A null page or null items leaves the list as it stood after the optional clear.
        goods?.items?.let { adapter.data.addAll(it) }
        adapter.notifyDataSetChanged()
        gdSmartRefresh.setEnableLoadMore(goods?.has_more == true)
    }

    private fun request() {
        val params = JSONObject().put("cate_id", cateId).put("page", page)
        HttpUtils.postWithObserver("client/mall/product/items", params.toString())
            .map { json -> Gson().fromJson<BaseResponse<GoodsBean>>(json, object : TypeToken<BaseResponse<GoodsBean>>() {}.type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                gdSmartRefresh.finishLoadMore()
                // page above 1 means a load-more, so rows are appended; page 1 replaces them.
                show(response.data, page > 1)
            }, {
                // Undoes the load-more increment so the next pull asks for the same page again;
                // page 1 is left as it is.
                if (page > 1) page--
                gdSmartRefresh.finishLoadMore()
            })
    }
}
