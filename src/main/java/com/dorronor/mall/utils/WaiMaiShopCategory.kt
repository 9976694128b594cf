/*
 * Drives a shop list from a category, sort and filter bar plus optional tabs and a quick-filter
 * grid. Each selection writes the shared query fields, resets mPage to 1 and calls
 * requestShopList. That call posts the fields with the location and any FilterBean extras, then
 * replaces or appends the rows in RvNearbyAdapter. The constructor wires the bar and builds the
 * popups and tabs; rows are dropped until setRecyclerView supplies the adapter, and paging needs
 * setRefreshLayout. A round counter discards answers from requests that a newer first-page request
 * has superseded.
 */
package com.dorronor.mall.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.widget.WaiMaiShopCategoryPopWin
import com.dorronor.mall.widget.WaiMaiShopFilterPopWin
import com.dorronor.mall.widget.WaiMaiShopSortPopWin
import com.dorronor.waimai.adapter.MyThreeMenuAdapter
import com.dorronor.waimai.model.FilterBean
import com.dorronor.waimai.model.HomeCategory
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.widget.MyGridRvMenuDecoration
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 外卖店铺列表的分类、排序、筛选栏及Tab处理
 */
class WaiMaiShopCategory constructor(private val ctx: Context, private val view: View, private val anchor: View,
                                     private val from: String, private val scrollHeight: Int,
                                     var waimaiList: HomeShopItems?, private val tabList: List<HpShopBean.TabInfoBean>?, private val defaultx: String? = "") {
    /**
     * Bar views are looked up in init from the passed view, so that layout must contain these ids
     * or findViewById returns null and the non-null fields fail.
     */
    private val llCategory: LinearLayout
    private val tvCategory: TextView

    private val llSort: LinearLayout
    private val tvSort: TextView

    private val llFilter: LinearLayout
    private val tvFilter: TextView
    /**
     * Each popup is created in its init function at the end of init; the click handlers that use
     * them can only run after construction finishes.
     */
    private lateinit var mCategoryPopWin: WaiMaiShopCategoryPopWin
    private lateinit var mSortPopWin: WaiMaiShopSortPopWin
    private lateinit var mFilterPopWin: WaiMaiShopFilterPopWin
    private var mRecyclerView: RecyclerView? = null
    private var mNearbyAdapter: RvNearbyAdapter? = null
    private var mThreeMenuAdapter: MyThreeMenuAdapter? = null
    /**
     * The page number is 1-based. Every selection sets it back to 1, and load-more increments it.
     */
    private var mPage = 1
    private var mCateId = ""
    private var mSort = ""
    private var mDelivery = ""
    private var mCoupons = ""
    private var mFeatures = ""
    /**
     * mMinPrice and mMaxPrice combine into average_price: min "10" with max "" sends "10", and min
     * "10" with max "30" sends "10-30".
     */
    private var mMinPrice = "0"
    private var mMaxPrice = ""
    private var srlMain: SmartRefreshLayout? = null
    private var mNestedScrollView: NestedScrollView? = null
    private var isLoadMore = false
    /**
     * Generation number for the list: it rises on each first-page request, and a reply whose
     * captured round differs is ignored.
     */
    private var mListRound = 0

    init {
        llCategory = view.findViewById<LinearLayout>(R.id.llCategory)
        tvCategory = view.findViewById<TextView>(R.id.tvCategory)

        llSort = view.findViewById<LinearLayout>(R.id.llSort)
        tvSort = view.findViewById<TextView>(R.id.tvSort)

        llFilter = view.findViewById<LinearLayout>(R.id.llFilter)
        tvFilter = view.findViewById<TextView>(R.id.tvFilter)

        // Each bar button turns its label red and scrolls the NestedScrollView to scrollHeight,
        // then opens its popup under anchor.
        llCategory.setOnClickListener {
            tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx).asCustom(mCategoryPopWin).atView(anchor).show()
        }
        llSort.setOnClickListener {
            tvSort.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx).asCustom(mSortPopWin).atView(anchor).show()
        }
        llFilter.setOnClickListener {
            tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx).asCustom(mFilterPopWin).atView(anchor).show()
            // The filter popup's adapter is refreshed after the popup is shown.
            mFilterPopWin.RefreshAdapter()
        }
        initCategory()
        initSort()
        initFilter()
        initTab()
    }

    private fun initTab() { //店铺列表Tab点击处理
        // Shared handler for all tabs. It assumes every sibling in the tab row is a TextView,
        // because the cast throws otherwise. tv_tab never gets a tag, so tapping it clears mCateId
        // and mDelivery and reloads unfiltered; the other tabs take cate_id and pei_filter from
        // their TabInfoBean.
        val click: (v: View) -> Unit = {
            mNestedScrollView?.scrollTo(0, scrollHeight)

            val parent = it.parent as ViewGroup
            val childCount = parent.childCount
            val index = parent.indexOfChild(it)

            if (childCount > 0) {
                // Only the tapped tab is shown dark and bold with an underline; all others revert
                // to grey and normal.
                for (i in 0 until childCount) {
                    val tv = parent.getChildAt(i) as TextView
                    tv.setTextColor(ContextCompat.getColor(ctx, if (index == i) R.color.color_222222 else R.color.color_999999))
                    tv.setTypeface(if (index == i) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)

                    if (index == i) {
                        val underline = ctx.resources.getDrawable(R.drawable.tabbtn_bottom_line)
                        // setCompoundDrawables draws using the drawable's own bounds, so they must
                        // be set first or the underline has zero size.
                        underline.setBounds(0, 0, underline.minimumWidth, underline.minimumHeight)
                        tv.setCompoundDrawables(null, null, null, underline)
                    } else {
                        tv.setCompoundDrawables(null, null, null, null)
                    }
                }
            }

            val bean = it.tag as? HpShopBean.TabInfoBean

            mCateId = bean?.cate_id ?: ""
            mDelivery = bean?.pei_filter ?: ""
            mPage = 1
            requestShopList()
        }
        // defaultx counts tv_tab as one of the tabs, so "two", "three" and "four" need at least 1,
        // 2 or 3 tabList entries, taken in order. A shorter list falls through to the code that
        // clears the listeners below.
        if (defaultx == "two") {
            // In "two" mode there are two tappable tabs, tv_tab and tv_tab_1, filled from
            // tabList[0].
            if ((tabList?.size ?: 0) >= 1) {
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(click);
                view.findViewById<TextView>(R.id.tv_tab_1).let {
                    it.tag = tabList?.get(0)
                    it.text = tabList?.get(0)?.title
                    it.setOnClickListener(click)
                }
                // tv_tab_2 exists in the layout but is made inert in "two" mode.
                view.findViewById<TextView>(R.id.tv_tab_2).setOnClickListener(null);
                return
            }
        } else if (defaultx == "three") {
            if ((tabList?.size ?: 0) >= 2) {
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(click);
                view.findViewById<TextView>(R.id.tv_tab_1).let {
                    it.tag = tabList?.get(0)
                    it.text = tabList?.get(0)?.title
                    it.setOnClickListener(click)
                }
                view.findViewById<TextView>(R.id.tv_tab_2).let {
                    it.tag = tabList?.get(1)
                    it.text = tabList?.get(1)?.title
                    it.setOnClickListener(click)
                }
                return
            }
        } else if (defaultx == "four") {
            if ((tabList?.size ?: 0) >= 3) {
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(click);
                view.findViewById<TextView>(R.id.tv_tab_1).let {
                    it.tag = tabList?.get(0)
                    it.text = tabList?.get(0)?.title
                    it.setOnClickListener(click)
                }
                view.findViewById<TextView>(R.id.tv_tab_2).let {
                    it.tag = tabList?.get(1)
                    it.text = tabList?.get(1)?.title
                    it.setOnClickListener(click)
                }
                view.findViewById<TextView>(R.id.tv_tab_3).let {
                    it.tag = tabList?.get(2)
                    it.text = tabList?.get(2)?.title
                    it.setOnClickListener(click)
                }
                return
            }
        }

        // Reached for any other defaultx value, including the default "", or when tabList is too
        // short. The first three tabs are left without click handling.
        view.findViewById<View>(R.id.tv_tab).setOnClickListener(null);
        view.findViewById<View>(R.id.tv_tab_1).setOnClickListener(null);
        view.findViewById<View>(R.id.tv_tab_2).setOnClickListener(null);
    }

    private fun initCategory() {
        mCategoryPopWin = WaiMaiShopCategoryPopWin(ctx)
        // A category chosen in the popup overwrites any cate_id a tab set earlier and shows its
        // title on the bar.
        mCategoryPopWin.setListener { title, cateId ->
            tvCategory.text = title
            mCateId = cateId
            mPage = 1
            requestShopList()
        }
        // Categories load asynchronously. The popup stays without primary items until this reply
        // arrives, and a failed request leaves it that way.
        HttpUtils.postUrlWithBaseResponse(ctx, "client/waimai/cate/index", "", false,
                object : OnRequestSuccess<BaseResponse<HomeCategory>>() {
                    override fun onSuccess(url: String, data: BaseResponse<HomeCategory>) {
                        super.onSuccess(url, data)
                        mCategoryPopWin.setPrimaryDataList(data.data.items)
                    }
                })
    }

    private fun initSort() {
        mSortPopWin = WaiMaiShopSortPopWin(ctx)
        // The popup returns the display title and the matching sort key, which becomes the order
        // parameter.
        mSortPopWin.setListener { title, filter ->
            tvSort.text = title
            mSort = filter
            mPage = 1
            requestShopList()
        }
        // Titles and keys are built index for index, so the nth title sits beside the nth key.
        // Adding or reordering entries must change both lists together.
        val sortTitles: MutableList<String> = ArrayList()
        val sorts: MutableList<String> = ArrayList()
        sortTitles.add(ctx.getString(R.string.智能排序))
        sortTitles.add(ctx.getString(R.string.距离最近))
        sortTitles.add(ctx.getString(R.string.评分最高))
        sortTitles.add(ctx.getString(R.string.销量最高))
        sortTitles.add(ctx.getString(R.string.最早送达))
        sortTitles.add(ctx.getString(R.string.起送最低价))
        sorts.add("default")
        sorts.add("juli")
        sorts.add("score")
        sorts.add("sales")
        sorts.add("ptime")
        sorts.add("price")
        mSortPopWin.setSortTitle(sortTitles)
        mSortPopWin.setSortDataList(sorts)
    }

    private fun initFilter() {
        mFilterPopWin = WaiMaiShopFilterPopWin(ctx)
        // The popup reports one key per group (delivery, coupons, features) and a price range. An
        // empty key means nothing is chosen in that group.
        mFilterPopWin.setListener { delivery, coupons, features, minPrice, maxPrice ->
            mDelivery = delivery
            mCoupons = coupons
            mFeatures = features
            mMinPrice = minPrice
            mMaxPrice = maxPrice
            mPage = 1
            // The quick-filter grid is redrawn so its state can reflect the new filter before the
            // reload.
            mThreeMenuAdapter?.notifyDataSetChanged()
            requestShopList()
        }
        // As with sorting, each title list and its key list are parallel by index.
        val deliveryTitles: MutableList<String> = ArrayList()
        val deliveryKeys: MutableList<String> = ArrayList()

        val couponTitles: MutableList<String> = ArrayList()
        val couponKeys: MutableList<String> = ArrayList()

        val bizTitles: MutableList<String> = ArrayList()
        val bizKeys: MutableList<String> = ArrayList()
        deliveryTitles.add(ctx.getString(R.string.平台送))
        deliveryTitles.add(ctx.getString(R.string.商家送))
        deliveryTitles.add(ctx.getString(R.string.自提))
        deliveryKeys.add("roof_pei")
        deliveryKeys.add("shop_pei")
        deliveryKeys.add("is_ziti")
        mFilterPopWin.setFilterDeliveryTitle(deliveryTitles)
        mFilterPopWin.setFilterDelivery(deliveryKeys)
        couponTitles.add(ctx.getString(R.string.满减优惠))
        couponTitles.add(ctx.getString(R.string.满返优惠))
        couponTitles.add(ctx.getString(R.string.首单优惠))
        couponTitles.add(ctx.getString(R.string.进店领券))
        couponKeys.add("manjian")
        couponKeys.add("manfan")
        couponKeys.add("youhui_first")
        couponKeys.add("coupon")
        mFilterPopWin.setFilterCouponsTitle(couponTitles)
        mFilterPopWin.setFilterCoupons(couponKeys)
        bizTitles.add(ctx.getString(R.string.新店开业))
        bizTitles.add(ctx.getString(R.string.在线支付))
        bizTitles.add(ctx.getString(R.string.到店支付))
        bizTitles.add(ctx.getString(R.string.免费配送))
        bizTitles.add(ctx.getString(R.string.零元起送))
        bizKeys.add("is_new")
        bizKeys.add("online_pay")
        bizKeys.add("is_daofu")
        bizKeys.add("free_pei")
        bizKeys.add("zero_amount")
        mFilterPopWin.setFilterBizFeatureTitle(bizTitles)
        mFilterPopWin.setFilterBizFeature(bizKeys)
    }

    /**
     * Builds the query from the current fields and loads page mPage. Callers set mPage and
     * isLoadMore before calling.
     */
    private fun requestShopList() {
        // A first page starts the list over: a load-more still waiting is ended, and its answer,
        // like that of any earlier request, is dropped when it comes.
        if (mPage == 1) { isLoadMore = false; srlMain?.finishLoadMore(); mListRound++ }
        // Captured now so the callbacks can tell whether a newer first-page request started
        // meanwhile.
        val round = mListRound
        val params = JSONObject()
        // index is always sent as "1", unlike page.
        params.put("index", "1")
        params.put("lng", Api.LON)
        params.put("lat", Api.LAT)
        // cate_id and order are sent even when empty; the server receives "" rather than a missing
        // key.
        params.put("cate_id", mCateId)
        params.put("average_price", if (TextUtils.isEmpty(mMaxPrice)) mMinPrice else "$mMinPrice-$mMaxPrice")
        params.put("page", mPage)
        params.put("order", mSort)
        // Only non-empty keys are added, each as a flag: mDelivery "shop_pei" becomes
        // "shop_pei":"1". If two groups held the same key, the later put would overwrite.
        listOf(mDelivery, mCoupons, mFeatures).filter { it.isNotEmpty() }.forEach { params.put(it, "1") }
        val extraFilters = FilterBean.getData()
        if (extraFilters != null) {
            for (bean in extraFilters) {
                // Extras go in after the built-in fields, so an extra with the same key replaces
                // the earlier value.
                params.put(bean.key, bean.value)
            }
        }
        Log.d("dbg","筛选参数 == "+params)
        // The map parses JSON on a new thread, and both callbacks run on the main thread, where
        // the adapter may be touched.
        HttpUtils.postWithObserver("client/waimai/shop/shoplist", params.toString())
            .map(object : Function<String, BaseResponse<HomeShopItems>> {
                override fun apply(json: String): BaseResponse<HomeShopItems> {
                    return Gson().fromJson(json, object : TypeToken<BaseResponse<HomeShopItems>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                if (round != mListRound) return@subscribe
                if (isLoadMore) {
                    // isLoadMore chooses append over replace. It is cleared on success, on error
                    // and when a first page starts, so a filter change replaces the list.
                    isLoadMore = false
                    srlMain?.finishLoadMore()
                    // Appends the page to the rows already shown.
                    mNearbyAdapter?.addItemDataList(response.data.items)
                } else {
                    // A first page clears the old rows before adding the new ones.
                    mNearbyAdapter?.clear()
                    mNearbyAdapter?.addItemDataList(response.data.items)
                }
            },
            { e ->
                if (round != mListRound) return@subscribe
                // A failed load-more rolls mPage back, so the next pull asks for the same page
                // again. A failed first page leaves the current rows in place.
                Log.e("error", e.message.toString());if (isLoadMore) mPage--;isLoadMore = false;srlMain?.finishLoadMore()
            })


    }

    //传值
    fun setRecyclerView(style: String, recyclerView: RecyclerView) {
        // A new adapter is made on every call. The waimaiList passed at construction seeds only
        // the first call, since it is nulled afterward.
        mRecyclerView = recyclerView
        mNearbyAdapter = RvNearbyAdapter(ctx, style)
        recyclerView.adapter = mNearbyAdapter
        // Shows rows in a vertical list.
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        waimaiList?.let {
            mNearbyAdapter?.clear()
            mNearbyAdapter?.addItemDataList(it.items)
        }
        waimaiList = null
    }

    //传值
    fun setRefreshLayout(refreshLayout: SmartRefreshLayout) {
        srlMain = refreshLayout
        // The page is advanced before the request. Load-more does not raise mListRound, so it
        // shares the round of the first page it follows.
        refreshLayout.setOnLoadMoreListener {
            isLoadMore = true
            mPage++
            requestShopList()
        }
    }

    fun setNestedScrollView(nestedScrollView: NestedScrollView) {
        // Without this, the bar and tab taps skip the scroll to scrollHeight.
        mNestedScrollView = nestedScrollView
    }

    // 刷新重置
    private fun reset() {
        // Clears the category, sort and filter keys and greys the bar labels. The price range, tab
        // styling and bar texts stay as they were, and no request is made.
        mPage = 1
        mCateId = ""
        mSort = ""
        mDelivery = ""
        mCoupons = ""
        mFeatures = ""
        tvCategory.setTextColor(Color.parseColor("#333333"))
        tvFilter.setTextColor(Color.parseColor("#333333"))
        tvSort.setTextColor(Color.parseColor("#333333"))
    }

    /**
     * 商家列表顶部快捷筛选菜单
     *
     * @param data 页面数据
     */
    fun setThreeMenuRecyclerView(data: HpShopBean?, rvThreeMenu: RecyclerView?) {
        // A null grid is ignored. Null data leaves the grid and mThreeMenuAdapter unchanged.
        if (rvThreeMenu == null) {
            return
        }
        if (data != null) {
            // Four columns. Each call creates a new adapter and adds another spacing decoration to
            // the same RecyclerView.
            rvThreeMenu.layoutManager = GridLayoutManager(ctx, 4)
            mThreeMenuAdapter = MyThreeMenuAdapter(ctx)
            // A quick-filter tap changes no field here. The reload picks up whatever
            // FilterBean.getData returns at that moment.
            mThreeMenuAdapter!!.setOnItemClickListener {
                mPage = 1
                requestShopList()
            }
            rvThreeMenu.adapter = mThreeMenuAdapter
            rvThreeMenu.addItemDecoration(MyGridRvMenuDecoration(ctx.resources.getDimensionPixelSize(R.dimen.dp_12), rvThreeMenu))
            val content = data.quick_filter.content
            content?.let { mThreeMenuAdapter!!.setData(it) }
        }
    }

    /**
     * Does nothing until setThreeMenuRecyclerView has created the adapter.
     */
    fun setThreeMenuData(list: List<HpShopBean.QuickFilterBean.ContentBean>) {
        mThreeMenuAdapter?.setData(list)
    }
}
