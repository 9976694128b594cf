/*
 * Turns homepage module beans into finished views. Each parse function takes the ViewGroup that
 * will host the result, inflates a layout against it without attaching, fills it from the bean and
 * returns it for the caller to add. A style code, mostly defaultX, picks the layout, layout
 * manager and adapter. Title images load mostly through Glide, and taps either go through
 * JHRoute.route or start an activity. Modules that depend on final layout (shops, goods, news,
 * life) only register a global-layout listener and leave the rest to it. The object keeps no state
 * between calls; only BannerTask keeps a position and reschedules itself on a Handler.
 */
package com.dorronor.mall.utils

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.dida.user.R
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.CommunityListAdapter
import com.dorronor.common.adapter.HomeDiscountGoodsAdapter
import com.dorronor.common.adapter.HomeRecommendShopAdapter
import com.dorronor.common.adapter.HouseListAdapter
import com.dorronor.common.adapter.JobListAdapter
import com.dorronor.common.adapter.SecondHandListAdapter
import com.dorronor.common.adapter.TopicListAdapter
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.parseColor
import com.dorronor.common.widget.UPMarqueeView
import com.dorronor.mall.activity.CommonActivityListActivity
import com.dorronor.mall.activity.IndexActivity
import com.dorronor.mall.adapter.HpBargainCardAdapter
import com.dorronor.mall.adapter.HpBargainLargeAdapter
import com.dorronor.mall.adapter.HpBargainListAdapter
import com.dorronor.mall.adapter.HpCouponAreaAdapter
import com.dorronor.mall.adapter.HpGroupBuyCardAdapter
import com.dorronor.mall.adapter.HpGroupBuyLargeAdapter
import com.dorronor.mall.adapter.HpGroupBuyListAdapter
import com.dorronor.mall.adapter.HpRecommendCardAdapter
import com.dorronor.mall.adapter.HpRecommendLargeAdapter
import com.dorronor.mall.adapter.HpRecommendListAdapter
import com.dorronor.mall.adapter.HpRecommendProductAdapter
import com.dorronor.mall.adapter.HpRushBuyCardAdapter
import com.dorronor.mall.adapter.HpRushBuyLargeAdapter
import com.dorronor.mall.adapter.HpRushBuyListAdapter
import com.dorronor.mall.adapter.MallCateVpAdapter
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpKeywordBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.widget.RvItemDecoration
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.adapter.SameCityTuijianAdapter
import com.dorronor.waimai.model.FilterBean
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeSameCityInfoRecommend
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.MyDisCountGoodsBean
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.utils.GlideImageLoader
import com.dorronor.waimai.widget.RecommendWrapRecyclerView
import com.liaoinstan.springview.utils.DensityUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

import kotlin.DeprecationLevel
import kotlin.math.ceil

import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Builders that share nothing between calls. Callers pass the parent to supply a context and
 * matching layout params; the inflate calls use attachToRoot false, so the caller must add each
 * returned view itself.
 */
object HpModuleParser {

    /**
     * Canonical class name of this object, kept as a tag string.
     */
    val TAG = HpModuleParser::class.java.canonicalName

    /**
     * 热门关键词
     */
    fun parseHotSearchKey(parent: ViewGroup, data: HpKeywordBean): View {
        // Inflating against parent with attachToRoot false gives the root layout params generated
        // by parent while leaving it unattached.
        val rootView =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_hotsearch_key, parent, false)
        val hotSearchRootView = rootView.findViewById<LinearLayout>(R.id.ll_hot_search)
        // Clears any children the layout declares in the row, so only the keywords from data
        // appear, in list order.
        hotSearchRootView.removeAllViews()
        val size = data.content.size
        // One TextView chip per keyword, appended to the row in the order the bean lists them; an
        // empty list leaves the row empty.
        data.content.forEachIndexed { index, keywordsBean ->
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Each chip starts with 8dp on both sides, converted to pixels with the display
            // density; the outer margins of the edge chips are trimmed just below.
            params.marginStart = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f, parent.context.resources.displayMetrics
            ).toInt()
            params.marginEnd = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f, parent.context.resources.displayMetrics
            ).toInt()
            // Keeps the row flush with its edges. With three keywords the start/end margins are
            // 0/8, 8/8 and 8/0 dp, so neighbours sit 16dp apart. A single keyword gets 0/0 because
            // it is both first and last.
            if (index == 0) {
                params.marginStart = 0
            }
            if (index == size - 1) {
                params.marginEnd = 0
            }
            val keyword = keywordsBean.keyword
            val tv = TextView(parent.context)
            tv.text = keyword
            // The colour is stored without a leading hash, so a value such as ff6600 becomes
            // #ff6600 before parsing. Color.parseColor throws IllegalArgumentException for a
            // string it cannot read.
            tv.setTextColor(Color.parseColor("#${data.color}"))
            tv.layoutParams = params
            tv.setBackgroundResource(R.drawable.hottext_background_shape)
            // Padding is 10dp left and right and 2dp top and bottom, giving each chip the same
            // inner space whatever its text length.
            tv.setPadding(
                DensityUtil.dip2px(parent.context, 10f),
                DensityUtil.dip2px(parent.context, 2f),
                DensityUtil.dip2px(parent.context, 10f),
                DensityUtil.dip2px(parent.context, 2f)
            )
            // A tap opens the search screen and passes the chip's own keyword under the extra
            // "keyword".
            tv.setOnClickListener {
                val intent = Intent(parent.context, NewSearchActivity::class.java)
                intent.putExtra("keyword", keyword)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when parent.context is not an
                // Activity context.
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                parent.context.startActivity(intent)
            }
            hotSearchRootView.addView(tv)
        }
        // The background colour is applied only when the bean carries one; otherwise the layout's
        // own background stays.
        if (!TextUtils.isEmpty(data.background_color)) {
            rootView.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return rootView
    }

    /**
     * 分类模块
     */
    fun parseCategory(parent: ViewGroup, data: HpCategoryBean): View {
        val rootView =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_category, parent, false)
        // These params exist because the view was inflated against parent. Changing height here
        // fixes the module height before it is added.
        val layoutParams = rootView.layoutParams
        // Height rule: the base is R.dimen.dp_104. Style "four" with more than 4 items, or "five"
        // with more than 5, gets 2 × base − 16dp. Other cases fall to a fixed 244dp, such as "six"
        // with 6 or more items or an empty list in a style other than "four" or "five".
        var cateHeight = parent.context.resources.getDimensionPixelSize(R.dimen.dp_104)
        // when takes the first match, so the first three branches keep the base height and stop
        // those cases before the doubling branches. Example: "four" with 6 items skips them and
        // gets 2 × base − 16dp, which is 2 × base − 48px at density 3. An empty "five" list
        // matches the third branch.
        when {
            (data.defaultX != "four" && data.content.size <= 5 && data.content.size != 0) -> cateHeight
            (data.defaultX == "four" && data.content.size <= 4) -> cateHeight
            (data.defaultX == "five" && data.content.size <= 5) -> cateHeight
            (data.defaultX == "four" && data.content.size > 4) -> cateHeight = cateHeight * 2 - DensityUtil.dip2px(parent.context, 16f)
            (data.defaultX == "five" && data.content.size > 5) -> cateHeight = cateHeight * 2 - DensityUtil.dip2px(parent.context, 16f)
            else -> cateHeight = DensityUtil.dip2px(parent.context, 244f)
        }
        layoutParams.height = cateHeight
        rootView.layoutParams = layoutParams
        val viewPager = rootView.findViewById<ViewPager>(R.id.vpCategory)
        val llDots = rootView.findViewById<LinearLayout>(R.id.llDots)
        // The page listener is built with the dot row and registered before the branches below
        // fill that row.
        viewPager.addOnPageChangeListener(CategoryPageListener(llDots))
        // defaultX picks the paging. Any value other than "six", "five" or "four" leaves the
        // ViewPager without an adapter and the dot row empty.
        when (data.defaultX) {
            "six" -> {
                // Style "six" never shows dots, and its adapter gets the same count of 5 as style
                // "five".
                llDots.visibility = View.GONE
                val adapter = MallCateVpAdapter(parent.context, 5, data.defaultX)
                adapter.setData(data)
                adapter.setOnCateClickListener { view, bean -> JHRoute.route(bean.advlink) }
                viewPager.adapter = adapter
            }
            "five" -> {
                // Ten categories per page. For example, 23 items give ceil(2.3) = 3 pages and so 3
                // dots: the first dark (#999999), the rest light (#eeeeee). An empty list gives 0
                // pages and no dots.
                val pageSize = 10
                var pageCount = ceil(data.content.size / pageSize.toFloat()).toInt()
                if (pageCount > 0) {
                    for (index in 0 until pageCount) {
                        val view = View(parent.context)
                        if (index == 0) {
                            view.setBackgroundColor(Color.parseColor("#999999"))
                        } else {
                            view.setBackgroundColor(Color.parseColor("#eeeeee"))
                        }
                        val lp = LinearLayout.LayoutParams(
                            DensityUtil.dip2px(parent.context, 12f),
                            DensityUtil.dip2px(parent.context, 1f)
                        )
                        // Each dot is a 12dp × 1dp bar with an 8dp gap before it, including before
                        // the first.
                        lp.marginStart = DensityUtil.dip2px(parent.context, 8f)
                        llDots.addView(view, lp)
                    }
                }
                val adapter = MallCateVpAdapter(parent.context, 5, data.defaultX)
                adapter.setData(data)
                adapter.setOnCateClickListener { view, bean -> JHRoute.route(bean.advlink) }
                viewPager.adapter = adapter
            }
            "four" -> {
                // Eight categories per page, so 9 items give ceil(1.125) = 2 dots and 8 items give
                // 1.
                val pageSize = 8
                var pageCount = ceil(data.content.size / pageSize.toFloat()).toInt()
                if (pageCount > 0) {
                    for (index in 0 until pageCount) {
                        val view = View(parent.context)
                        if (index == 0) {
                            view.setBackgroundColor(Color.parseColor("#999999"))
                        } else {
                            view.setBackgroundColor(Color.parseColor("#eeeeee"))
                        }
                        val lp = LinearLayout.LayoutParams(
                            DensityUtil.dip2px(parent.context, 12f),
                            DensityUtil.dip2px(parent.context, 1f)
                        )
                        lp.marginStart = DensityUtil.dip2px(parent.context, 8f)
                        llDots.addView(view, lp)
                    }
                }
                // The "four" style is the only branch that builds its adapter with 4 instead of 5.
                val adapter = MallCateVpAdapter(parent.context, 4, data.defaultX)
                adapter.setData(data)
                adapter.setOnCateClickListener { view, bean -> JHRoute.route(bean.advlink) }
                viewPager.adapter = adapter
            }
        }
        // One page needs no indicator, so the dot row is hidden when it holds zero or one dots.
        // For example, "five" with 10 or fewer items shows none.
        if (llDots.childCount <= 1) {
            llDots.visibility = View.GONE
        } else {
            llDots.visibility = View.VISIBLE
        }
        // Applied after the style branches, so every style gets the bean's background colour when
        // one is set.
        if (!TextUtils.isEmpty(data.background_color)) {
            rootView.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return rootView
    }

    /**
     * 轮播
     */
    fun parseBanner(parent: ViewGroup, data: HpBannerBean): View {
        val rootView =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_looper_banner, parent, false)
        val banner = rootView.findViewById<Banner>(R.id.lyBanner)
        val metric = parent.context.resources.displayMetrics
        val lp = banner.layoutParams
        // Banner width is the screen width minus 12dp on each side. If that margin is 36px on a
        // 1080px screen, the width is 1008px.
        val width = (metric.widthPixels - 2 * dp2px(12, parent.context)).toFloat()
        // adminClass picks the divisor for the height. With width 1008px: "p31" gives 336, "p41"
        // gives 252, "p72" gives 288, "p54" gives 806, "p169" gives roughly 567 and "p11" gives
        // 1008. Any other value keeps the height from the layout.
        when (data.adminClass) {
            "p31" -> {
                lp.height = (width / 3.0).toInt()
            }
            "p41" -> {
                lp.height = (width / 4.0).toInt()
            }
            "p72" -> {
                lp.height = (width / 3.5).toInt()
            }
            "p54" -> {
                lp.height = (width / 1.25).toInt()
            }
            "p169" -> {
                lp.height = (width / 1.7777778f).toInt()
            }
            "p11" -> {
                lp.height = width.toInt()
            }
        }
        // Width is set explicitly too, so the banner follows the computed width rather than the
        // layout's.
        lp.width = width.toInt()
        banner.layoutParams = lp
        val images = ArrayList<String>()
        // Only image URLs go to the banner. Clicks look up content by the same position, so images
        // and content entries must stay index-aligned.
        data.content.forEach { images.add(it.banner) }
        banner.isAutoPlay(true)
        // Auto-play moves to the next image every 1500ms once the banner has been started.
        banner.setDelayTime(1500)
        banner.setImages(images)
        banner.setImageLoader(GlideImageLoader(true))
        // With banner_lunbo "hide", the whole banner routes to the module's single advlink and
        // start() is not called. Otherwise each position routes to its own item's advlink, and
        // start() begins playback.
        if ("hide" == data.banner_lunbo) {
            banner.setOnClickListener { JHRoute.route(data.advlink) }
        } else {
            banner.setOnBannerListener { position -> JHRoute.route(data.content[position].advlink) }
            banner.start()
        }
        if (!TextUtils.isEmpty(data.background_color)) {
            rootView.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return rootView
    }

    /**
     * 抢购
     */
    fun parseRushBuy(parent: ViewGroup, data: HpRushBuyBean): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_rush_to_buy, parent, false)
        val ivTitle = rootView.findViewById<ImageView>(R.id.ivTitle)
        // The title image shows only for style "show". Tapping it opens the shared activity list
        // screen, told which list to show by the "type" extra.
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener {
                val intent = Intent(parent.context, CommonActivityListActivity::class.java)
                intent.putExtra("type", "rushToBuy")
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                parent.context.startActivity(intent)
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        // A null or empty item list hides the whole module, title included, and returns before any
        // list setup.
        if (data.items == null || data.items.isEmpty()) {
            rootView.visibility = View.GONE
            return rootView
        }
        val rv = rootView.findViewById<RecyclerView>(R.id.rvRushBuy)
        // defaultX picks the list form. "big" is one column, "middle" a 2-column grid with
        // RvItemDecoration(context, 8, true), and "small" one column with the list adapter. Other
        // values leave the RecyclerView without a layout manager or adapter. Every adapter gets
        // newX.color.
        when (data.defaultX) {
            "big" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpRushBuyLargeAdapter(data.newX.color)
                // Items are copied into the adapter's list before it is attached, so the first
                // layout pass already has them.
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                rv.addItemDecoration(RvItemDecoration(parent.context, 8, true))
                val adapter = HpRushBuyCardAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "small" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpRushBuyListAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return rootView
    }

    /**
     * 拼团
     */
    fun parseGroupBuy(parent: ViewGroup, data: HpGroupBuyBean): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_group_buy, parent, false)
        val ivTitle = rootView.findViewById<ImageView>(R.id.ivTitle)
        // Same title handling as the rush-buy module, but the list screen receives type
        // "groupBuy".
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener {
                val intent = Intent(parent.context, CommonActivityListActivity::class.java)
                intent.putExtra("type", "groupBuy")
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                parent.context.startActivity(intent)
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        // Visibility is set both ways, so the module is shown whenever at least one item exists.
        if (data.items == null || data.items.isEmpty()) {
            rootView.visibility = View.GONE
            return rootView
        } else {
            rootView.visibility = View.VISIBLE
        }

        // Only the "big" adapter also receives data.button. The "middle" grid adds no item
        // decoration, unlike the rush-buy grid.
        when (data.defaultX) {
            "big" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvGroupBuy)
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpGroupBuyLargeAdapter(data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvGroupBuy)
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                val adapter = HpGroupBuyCardAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "small" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvGroupBuy)
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpGroupBuyListAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return rootView
    }

    /**
     * 砍价
     */
    fun parseBargain(parent: ViewGroup, data: HpBargainBean): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_bargain, parent, false)
        val ivTitle = rootView.findViewById<ImageView>(R.id.ivTitle)
        // Same title handling as the other activity modules, with list type "bargainList".
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener {
                val intent = Intent(parent.context, CommonActivityListActivity::class.java)
                intent.putExtra("type", "bargainList")
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                parent.context.startActivity(intent)
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        if (data.items == null || data.items.isEmpty()) {
            rootView.visibility = View.GONE
            return rootView
        } else {
            rootView.visibility = View.VISIBLE
        }

        // All three bargain adapters take newX.style, newX.color and button in that order. An
        // unmatched defaultX leaves the list empty but visible.
        when (data.defaultX) {
            "big" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvBargain)
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpBargainLargeAdapter(
                    data.newX.style,
                    data.newX.color,
                    data.button
                )
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvBargain)
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                val adapter = HpBargainCardAdapter(
                    data.newX.style,
                    data.newX.color,
                    data.button
                )
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "small" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvBargain)
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpBargainListAdapter(
                    data.newX.style,
                    data.newX.color,
                    data.button
                )
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return rootView
    }

    /**
     * 为您推荐
     */
    fun parseRecommend(parent: ViewGroup, data: HpRecommendBean): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_recommend, parent, false)
        val ivTitle = rootView.findViewById<ImageView>(R.id.ivTitle)
        // Tapping the title opens IndexActivity with no extras and no intent flags.
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener {
                val intent = Intent(parent.context, IndexActivity::class.java)
                parent.context.startActivity(intent)
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        if (data.items == null || data.items.isEmpty()) {
            rootView.visibility = View.GONE
            return rootView
        } else {
            rootView.visibility = View.VISIBLE
        }

        // Same three forms as bargain, using the recommend adapters and the same argument order.
        when (data.defaultX) {
            "big" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvRecommend)
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpRecommendLargeAdapter(
                    data.newX.style,
                    data.newX.color,
                    data.button
                )
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvRecommend)
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                val adapter = HpRecommendCardAdapter(
                    data.newX.style,
                    data.newX.color,
                    data.button
                )
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "small" -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.rvRecommend)
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpRecommendListAdapter(
                    data.newX.style,
                    data.newX.color,
                    data.button
                )
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return rootView
    }

    /**
     * 指定商家
     */
    fun parseShop(
        parent: ViewGroup,
        data: HpShopBean,
        actionBarHeight: Int,
        statusBarHeight: Int,
        waimaiData: HomeShopItems?,
        mallData: ShopListBean?
    ): View {
        val dm = parent.context.resources.displayMetrics
        // Vertical space under the bars. For example, a 2340px screen − 80px status bar − 150px
        // action bar = 2110px, which is passed to the layout listener.
        val mainLayoutHeight = dm.heightPixels - statusBarHeight - actionBarHeight
        // Data from "all" uses the mall shop layout; any other source uses the waimai shop layout.
        // Both must contain every id looked up below, or the calls on them fail.
        val rootView = if (data.from == "all") {
            LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_shop, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mall_hpm_waimai_shop, parent, false)
        }
        val srlMain = rootView.findViewById<SmartRefreshLayout>(R.id.srlMain)
        // Pull-to-refresh is switched off on the module's own refresh layout.
        srlMain.setEnableRefresh(false)
        val rvShops = rootView.findViewById<RecyclerView>(R.id.rvShops)
        val rvThreeMenu = rootView.findViewById<RecyclerView>(R.id.rv_three_menu)
        val llShopCategory = rootView.findViewById<View>(R.id.llShopCategory)
        val titleTabs = rootView.findViewById<View>(R.id.cl_titleTag)
        // The quick-filter row shows only when quick_filter exists and its open flag is "1". The
        // resulting boolean also goes to the layout listener.
        var quickFilterOpen = false
        if (data.quick_filter != null) {
            if (data.quick_filter.open == "1") {
                quickFilterOpen = true
                rvThreeMenu.visibility = View.VISIBLE
            } else {
                quickFilterOpen = false
                rvThreeMenu.visibility = View.GONE
                //运营配置非首页快速分类没有打开
            }
        } else {
            rvThreeMenu.visibility = View.GONE
            //运营配置没有配置首页快速分类
        }
        FilterBean.init()  //初始化筛选条件
        // The listener's popupAnchor and waimaiTitle both receive the llShopCategory view. The
        // Int actionBarHeight parameter is used only for mainLayoutHeight above.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            ShopLayoutListener(
                rootView = rootView,
                mainLayoutHeight = mainLayoutHeight,
                data = data,
                parent = parent,
                popupAnchor = llShopCategory,
                shopListBean = mallData,
                rvShops = rvShops,
                quickFilterOpen = quickFilterOpen,
                rvThreeMenu = rvThreeMenu,
                srlMain = srlMain,
                waimaiData = waimaiData,
                titleTabs = titleTabs,
                waimaiTitle = llShopCategory
            )
        )
        // The listener runs on global layout passes of this view's tree, which happen only after
        // the caller has added the returned view.
        return rootView
    }


    /**
     * 指定商品
     */
    fun parseGoods(
        parent: ViewGroup,
        data: HpGoodsBean,
        actionBarHeight: Int,
        statusBarHeight: Int,
        goodsBean: GoodsBean?
    ): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_goods, parent, false)
        // The cast holds only when parent is a LinearLayout, because inflating against parent
        // gives the root params from parent.generateLayoutParams. Any other parent type throws
        // ClassCastException here.
        val lyRoot = rootView.layoutParams as LinearLayout.LayoutParams
        val dm = parent.context.resources.displayMetrics
        lyRoot.width = dm.widthPixels
        // Fills the screen width and the screen height minus statusBarHeight. For example, 2340px
        // − 80px = 2260px. requestLayout applies the mutated params.
        lyRoot.height = dm.heightPixels - statusBarHeight
        rootView.requestLayout()
        val style = data.newX.style
        val gdSmartRefresh = rootView.findViewById<SmartRefreshLayout>(R.id.srlMain)
        // Pull-to-refresh is off here as well.
        gdSmartRefresh.setEnableRefresh(false)
        val rvGoods = rootView.findViewById<RecyclerView>(R.id.rvShopGoods)
        val categoryContainer = rootView.findViewById<View>(R.id.llGoodsCategory)
        // Layout-dependent setup goes to GoodsLayoutListener, which gets the category row, goods
        // list and refresh layout together with both beans.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            GoodsLayoutListener(
                rootView = rootView,
                parent = parent,
                categoryRow = categoryContainer,
                goodsBean = goodsBean,
                hpGoodsBean = data,
                rvGoods = rvGoods,
                gdSmartRefresh = gdSmartRefresh
            )
        )
        return rootView
    }

    /**
     *优惠券+活动
     */
    fun parseActivity(parent: ViewGroup, data: HpActivityBean): View {
        // defaultX picks one of nine fixed layouts, "stA" to "stI". Every style except "stA" reads
        // a set number of content entries by index: stG 1, stB 2, stC 3, stD, stE and stI 4, stF
        // and stH 6. Content must hold at least that many, or indexing throws
        // IndexOutOfBoundsException. Unknown styles yield an empty plain View.
        val rootView = when (data.defaultX) {
            "stA" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_1, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                // The title banner shows only when it is non-empty, and tapping it routes to
                // title.advlink. The same block repeats in every style.
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val rvCoupons = view.findViewById<RecyclerView>(R.id.rv_coupons)
                // Coupons scroll in one horizontal row, and all content entries go to
                // HpCouponAreaAdapter.
                val layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
                rvCoupons.layoutManager = layoutManager
                val adapter = HpCouponAreaAdapter()
                adapter.data.addAll(data.content)
                rvCoupons.adapter = adapter
                view
            }
            "stB" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_2, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivLeft = view.findViewById<ImageView>(R.id.iv_left)
                // stB, stC and stD load their tiles through Utils.LoadRoundPicture. The later
                // styles call Glide directly. Each tile routes to the advlink of the same content
                // index.
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeft)
                ivLeft.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }
                val ivRight = view.findViewById<ImageView>(R.id.iv_right)
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivRight)
                ivRight.setOnClickListener { JHRoute.route(data.content[1]?.advlink) }
                view
            }
            "stC" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_4, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                // stC maps content 0 to the left tile and 1 and 2 to the top and bottom tiles.
                val ivLeft = view.findViewById<ImageView>(R.id.iv_left)
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeft)
                ivLeft.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }
                val ivTop = view.findViewById<ImageView>(R.id.iv_top)
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivTop)
                ivTop.setOnClickListener { JHRoute.route(data.content[1]?.advlink) }
                val ivBottom = view.findViewById<ImageView>(R.id.iv_bottom)
                Utils.LoadRoundPicture(parent.context, data.content[2].banner, ivBottom)
                ivBottom.setOnClickListener { JHRoute.route(data.content[2]?.advlink) }
                view
            }
            "stD" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_5, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                // stD fills a 2 × 2 grid row by row: content 0 and 1 on top, 2 and 3 below.
                val ivLeftTop = view.findViewById<ImageView>(R.id.iv_left_top)
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeftTop)
                ivLeftTop.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }
                val ivRightTop = view.findViewById<ImageView>(R.id.iv_right_top)
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivRightTop)
                ivRightTop.setOnClickListener { JHRoute.route(data.content[1]?.advlink) }
                val ivLeftBottom = view.findViewById<ImageView>(R.id.iv_left_bottom)
                Utils.LoadRoundPicture(parent.context, data.content[2].banner, ivLeftBottom)
                ivLeftBottom.setOnClickListener { JHRoute.route(data.content[2]?.advlink) }
                val ivRightBottom = view.findViewById<ImageView>(R.id.iv_right_bottom)
                Utils.LoadRoundPicture(parent.context, data.content[3].banner, ivRightBottom)
                ivRightBottom.setOnClickListener { JHRoute.route(data.content[3]?.advlink) }
                view
            }
            "stE" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_6, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                // stE maps content 0 to the big thumbnail, 1 to the big left tile, and 2 and 3 to
                // the small left and right tiles.
                val ivBigThumb = view.findViewById<ImageView>(R.id.iv_big_thumb)
                Glide.with(parent.context).asBitmap().load(data.content[0].banner)
                    .into(ivBigThumb)
                ivBigThumb.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }
                val ivBigLeft = view.findViewById<ImageView>(R.id.iv_big_left)
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner)
                    .into(ivBigLeft)
                ivBigLeft.setOnClickListener { JHRoute.route(data.content[1]?.advlink) }
                val ivSmallLeft = view.findViewById<ImageView>(R.id.iv_small_left)
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner)
                    .into(ivSmallLeft)
                ivSmallLeft.setOnClickListener { JHRoute.route(data.content[2]?.advlink) }
                val ivSmallRight = view.findViewById<ImageView>(R.id.iv_small_right)
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner)
                    .into(ivSmallRight)
                ivSmallRight.setOnClickListener { JHRoute.route(data.content[3]?.advlink) }

                view
            }
            "stF" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_7, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                // stF maps content 0 and 1 to the two large tiles, 2 and 3 to the left pair, and 4
                // and 5 to the right pair.
                val ivLeft = view.findViewById<ImageView>(R.id.iv_left)
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner)
                    .into(ivLeft)
                ivLeft.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }
                val ivRight = view.findViewById<ImageView>(R.id.iv_right)
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner)
                    .into(ivRight)
                ivRight.setOnClickListener { JHRoute.route(data.content[1]?.advlink) }
                val ivLeftOne = view.findViewById<ImageView>(R.id.iv_left_one)
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner)
                    .into(ivLeftOne)
                ivLeftOne.setOnClickListener { JHRoute.route(data.content[2]?.advlink) }
                val ivLeftTwo = view.findViewById<ImageView>(R.id.iv_left_two)
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner)
                    .into(ivLeftTwo)
                ivLeftTwo.setOnClickListener { JHRoute.route(data.content[3]?.advlink) }

                val ivRightOne = view.findViewById<ImageView>(R.id.iv_right_one)
                Glide.with(parent.context).asBitmap().load(data.content[4]?.banner)
                    .into(ivRightOne)
                ivRightOne.setOnClickListener { JHRoute.route(data.content[4]?.advlink) }
                val ivRightTwo = view.findViewById<ImageView>(R.id.iv_right_two)
                Glide.with(parent.context).asBitmap().load(data.content[5]?.banner)
                    .into(ivRightTwo)
                ivRightTwo.setOnClickListener { JHRoute.route(data.content[5]?.advlink) }
                view
            }
            "stG" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_3, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                // stG shows a single large image from content 0.
                val ivBigThumb = view.findViewById<ImageView>(R.id.iv_big_thumb)
                Glide.with(parent.context).asBitmap().load(data.content[0].banner)
                    .into(ivBigThumb)
                ivBigThumb.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }
                view
            }
            "stH" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_act_style_8, parent, false)
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                // stH fills two rows of three, left to right: content 0–2 on top, 3–5 below.
                val ivTopLeft = view.findViewById<ImageView>(R.id.iv_top_left)
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner)
                    .into(ivTopLeft)
                ivTopLeft.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }

                val ivTopMiddle = view.findViewById<ImageView>(R.id.iv_top_middle)
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner)
                    .into(ivTopMiddle)
                ivTopMiddle.setOnClickListener { JHRoute.route(data.content[1]?.advlink) }

                val ivTopRight = view.findViewById<ImageView>(R.id.iv_top_right)
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner)
                    .into(ivTopRight)
                ivTopRight.setOnClickListener { JHRoute.route(data.content[2]?.advlink) }

                val ivBottomLeft = view.findViewById<ImageView>(R.id.iv_bottom_left)
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner)
                    .into(ivBottomLeft)
                ivBottomLeft.setOnClickListener { JHRoute.route(data.content[3]?.advlink) }

                val ivBottomMiddle = view.findViewById<ImageView>(R.id.iv_bottom_middle)
                Glide.with(parent.context).asBitmap().load(data.content[4]?.banner)
                    .into(ivBottomMiddle)
                ivBottomMiddle.setOnClickListener { JHRoute.route(data.content[4]?.advlink) }

                val ivBottomRight = view.findViewById<ImageView>(R.id.iv_bottom_right)
                Glide.with(parent.context).asBitmap().load(data.content[5]?.banner)
                    .into(ivBottomRight)
                ivBottomRight.setOnClickListener { JHRoute.route(data.content[5]?.advlink) }
                view
            }
            "stI" -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_act_style_9, parent, false)
                // stI also sets the background here from "#" + background_color. When
                // background_color is non-empty, the Utils.parseColor call after the when sets it
                // again and that call wins.
                view.setBackgroundColor(parseColor("#${data.background_color}"))
                val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                // stI fills a 2 × 2 grid: content 0 and 1 on top, 2 and 3 below.
                val ivTopLeft = view.findViewById<ImageView>(R.id.iv_top_left)
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner)
                    .into(ivTopLeft)
                ivTopLeft.setOnClickListener { JHRoute.route(data.content[0]?.advlink) }

                val ivTopRight = view.findViewById<ImageView>(R.id.iv_top_right)
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner)
                    .into(ivTopRight)
                ivTopRight.setOnClickListener { JHRoute.route(data.content[1]?.advlink) }

                val ivBottomLeft = view.findViewById<ImageView>(R.id.iv_bottom_left)
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner)
                    .into(ivBottomLeft)
                ivBottomLeft.setOnClickListener { JHRoute.route(data.content[2]?.advlink) }

                val ivBottomRight = view.findViewById<ImageView>(R.id.iv_bottom_right)
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner)
                    .into(ivBottomRight)
                ivBottomRight.setOnClickListener { JHRoute.route(data.content[3]?.advlink) }
                view
            }
            else -> {
                // Fallback for unknown styles: an empty View that still gets the background colour
                // below.
                View(parent.context)
            }
        }

        // Runs for whichever view the when produced, including the empty fallback.
        if (!TextUtils.isEmpty(data.background_color)) {
            rootView.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return rootView
    }


    /**
     *滚动公告
     */
    fun parserGonggao(parent: ViewGroup, data: HomeGonggaoBean): View {
        val context = parent.context
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.home_gonggao_layout, parent, false)
        val tv = rootView.findViewById<TextView>(R.id.tv_gonggao)
        // Any open value other than "1" hides the notice; the text is only filled when it is
        // shown.
        if (!data.open.equals("1")) {
            rootView.visibility = View.GONE
        } else {
            rootView.visibility = View.VISIBLE
            tv.text = data.gonggao?.title
        }
        // The click listener is set in both cases and routes to gonggao?.link, which is null when
        // the bean has no notice.
        tv.setOnClickListener { JHRoute.route(data.gonggao?.link) }
        return rootView
    }

    /**
     * 推荐商品
     */
    fun parseRecommendProduct(parent: ViewGroup, data: HpRecommendProduct): View {
        // Builds the list in code instead of inflating. It is a vertical RecyclerView that fills
        // the parent's width and wraps its content height, and defaultX goes to the adapter.
        val rootView = RecyclerView(parent.context)
        rootView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        rootView.layoutManager = LinearLayoutManager(parent.context)
        val adapter = HpRecommendProductAdapter(parent.context, data.defaultX)
        adapter.addData(data.items)
        rootView.adapter = adapter
        return rootView

    }

    /**
     *外卖优惠商品
     */
    fun parseDisCountGoods(parent: ViewGroup, data: MyDisCountGoodsBean): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.waimai_discountgoods_view, parent, false)
        val rvDisCountGoods = rootView.findViewById<RecyclerView>(R.id.rvDisCountGoods)
        val ivTitle = rootView.findViewById<ImageView>(R.id.iv_title)
        // The title banner shows and routes only when it is non-empty, the same rule as the
        // activity styles.
        if (!TextUtils.isEmpty(data.title.banner)) {
            Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
            ivTitle.setOnClickListener {
                JHRoute.route(data.title.advlink)
            }
        } else {
            ivTitle.visibility = View.GONE
        }
        // Discount goods scroll in a single horizontal row.
        val layoutManager =
            LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        rvDisCountGoods.layoutManager = layoutManager
        val adapter = HomeDiscountGoodsAdapter(parent.context)
        adapter.addData(data.items)
        // A tap opens ShopActivity through buildSelectProductIntent with the tapped item's shop_id
        // and product_id.
        adapter.setOnItemClickListener { view, item ->
            parent.context.startActivity(
                ShopActivity.buildSelectProductIntent(
                    parent.context,
                    item.shop_id,
                    item.product_id
                )
            )
        }
        rvDisCountGoods.adapter = adapter
        return rootView
    }

    /**
     * 外卖为您推荐
     */
    fun parseRecommendShop(parent: ViewGroup, data: HpRecommendShop): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.waimai_shop_tuijian_view, parent, false)
        val rvWaimaiShop = rootView.findViewById<RecyclerView>(R.id.rvWaimaiShop)
        val llDotsContainer = rootView.findViewById<LinearLayout>(R.id.llDots)
        // Style "two" makes a horizontal, snapping carousel that advances itself. Any other style
        // lists shops vertically with RvNearbyAdapter, which also receives data.youhui.
        if ("two" == data.defaultX) {
            // Dots are drawn only for two or more items, one per item, not one per page as in
            // parseCategory. For example, 3 items give 3 bars, the first dark. With a single item
            // the container stays empty, and BannerTask then skips recolouring.
            if (data.items != null && data.items.size > 1) {
                val pageCount = data.items.size
                if (pageCount > 0) {
                    for (index in 0 until pageCount) {
                        val view = View(parent.context)
                        if (index == 0) {
                            view.setBackgroundColor(Color.parseColor("#999999"))
                        } else {
                            view.setBackgroundColor(Color.parseColor("#eeeeee"))
                        }
                        val lp = LinearLayout.LayoutParams(
                            DensityUtil.dip2px(parent.context, 12f),
                            DensityUtil.dip2px(parent.context, 1f)
                        )
                        lp.marginStart = DensityUtil.dip2px(parent.context, 8f)
                        llDotsContainer.addView(view, lp)
                    }
                }
            }

            rvWaimaiShop.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            val adapter = HomeRecommendShopAdapter(parent.context)
            adapter.addData(data.items)
            // A tap opens ShopActivity through buildMultiPersonOrderingIntent with the item's
            // shop_id and a freshly built OrderingPersonBean.
            adapter.setOnItemClickListener { view, items ->
                parent.context.startActivity(
                    ShopActivity.buildMultiPersonOrderingIntent(
                        parent.context,
                        items.shop_id,
                        OrderingPersonBean()
                    )
                )
            }
            rvWaimaiShop.adapter = adapter
            // Handler() binds to the looper of the calling thread, so when this runs on the main
            // thread the task runs there too and may touch views. The first advance comes 4 s
            // after the module is built.
            val handler = Handler()
            val bannerTask = BannerTask(rvWaimaiShop, handler, llDotsContainer)
            handler.postDelayed(bannerTask, 4000L)
            // Leaving the window (the page rebuilds or the screen closes) removes the task.
            rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) = handler.removeCallbacks(bannerTask)
            })
            // PagerSnapHelper makes each scroll or fling settle on one whole shop card, so
            // scrolled positions line up with the dots.
            val pagerSnapHelper = PagerSnapHelper()
            pagerSnapHelper.attachToRecyclerView(rvWaimaiShop)
        } else {
            rvWaimaiShop.layoutManager = LinearLayoutManager(parent.context)
            val adapter = RvNearbyAdapter(parent.context,data.youhui)
            adapter.addItemDataList(data.items)
            rvWaimaiShop.adapter = adapter
        }
        return rootView
    }

    /**
     * A Runnable that advances the carousel one item, recolours the dots to match and reposts
     * itself on the same handler. It holds the list, handler and dot row for its lifetime, so only
     * the detach listener in parseRecommendShop stops it.
     */
    class BannerTask(
        private val rvWaimaiShop: RecyclerView,
        private val handler: Handler,
        private val llDotsContainer: LinearLayout
    ) : Runnable {
        /**
         * Index of the page shown when run() starts. The list scrolls to the next one, whose dot
         * is highlighted.
         */
        private var curPosition = 0
        /**
         * Dot i turns dark exactly when i equals the next position, (curPosition + 1) % totalPage.
         * For example, with 3 items and curPosition 2, dot 0 lights up. Whenever the container has
         * children, it must hold one for each adapter item, because getChildAt is called for every
         * index below totalPage.
         */
        override fun run() {
            var totalPage = 0
            // Without an adapter, totalPage stays 0 and no dot changes colour.
            if (rvWaimaiShop.adapter != null) {
                totalPage = rvWaimaiShop.adapter!!.itemCount
                if (llDotsContainer.childCount > 0) {
                    for (i in 0 until totalPage) {
                        if (i == (curPosition + 1) % totalPage) {
                            llDotsContainer.getChildAt(i).setBackgroundColor(Color.parseColor("#999999"))
                        } else {
                            llDotsContainer.getChildAt(i).setBackgroundColor(Color.parseColor("#eeeeee"))
                        }
                    }
                }
            }

            curPosition += 1
            // Wraps after the last page. With 3 items the runs highlight and scroll to 1, 2, 0, then
            // repeat.
            if (curPosition == totalPage) {
                curPosition = 0
            }
            // Animates to the index just computed, which is the same index whose dot was darkened
            // above.
            rvWaimaiShop.smoothScrollToPosition(curPosition)
            // Reschedules itself 4 s later, until parseRecommendShop's module leaves the window.
            handler.postDelayed(this, 4000L)
        }

    }


    /**
     * 同城推荐
     */
    @Deprecated(message = "同城信息5.2弃用", level = DeprecationLevel.ERROR)
    fun parserSameCityTuijian(parent: ViewGroup, sameCityTuijianBean: HomeSameCityInfoRecommend): View {
        // Marked with DeprecationLevel.ERROR, so Kotlin code that calls it fails to compile. The
        // body builds a vertical list with a separately inflated header.
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.samecity_tuijian_layout, parent, false)
        val headView = inflater.inflate(R.layout.samecity_tuijian_head_layout, parent, false)
        val rvSamecity = rootView.findViewById<RecommendWrapRecyclerView>(R.id.rv_samecity_tuijian)
        val headImg = headView.findViewById<ImageView>(R.id.tuijian_head_img)
        // The header image shows only when title exists, its style is "show" and its photo is
        // non-empty. With a null title, the image keeps the visibility it was inflated with.
        if (sameCityTuijianBean.title != null) {
            if (sameCityTuijianBean.title.style.equals("show")) {
                if (!TextUtils.isEmpty(sameCityTuijianBean.title.photo)) {
                    headImg.visibility = View.VISIBLE
                    Glide.with(context).load(sameCityTuijianBean.title.photo).into(headImg)
                } else {
                    headImg.visibility = View.GONE
                }
            } else {
                headImg.visibility = View.GONE
            }
        }
        // The header routes only when title.advlink is non-empty.
        headImg.setOnClickListener {
            if (!TextUtils.isEmpty(sameCityTuijianBean.title.advlink)) {
                JHRoute.route(sameCityTuijianBean.title.advlink)
            }
        }
        rvSamecity.layoutManager = LinearLayoutManager(context)
        val adapter = SameCityTuijianAdapter(context)
        rvSamecity.adapter = adapter
        // The header is added after the adapter is set, and the bean is handed to the adapter
        // last.
        rvSamecity.addHeaderView(headView)
        adapter.sameCityInfoRecommendBean = sameCityTuijianBean
        return rootView
    }


    /**
     * 新闻模块
     */
    fun parseNewsComponent(
        parent: ViewGroup,
        data: NewsComponent,
        actionBarHeight: Int,
        statusBarHeight: Int
    ): View {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_news, parent, false)
        val gdSmartRefresh = rootView.findViewById<SmartRefreshLayout>(R.id.srlMain)
        // Pull-to-refresh is switched off on the news module's refresh layout.
        gdSmartRefresh.setEnableRefresh(false)
        val magicIndicator = rootView.findViewById<MagicIndicator>(R.id.mi_indicator)
        val rvContent = rootView.findViewById<RecyclerView>(R.id.rvList)
        // The indicator, content list and refresh layout go to NewsLayoutListener together with
        // the bean, and their setup is left to it.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            NewsLayoutListener(
                rootView = rootView,
                parent = parent,
                magicIndicator = magicIndicator,
                rvContent = rvContent,
                refreshLayout = gdSmartRefresh,
                data = data
            )
        )
        return rootView
    }


    /**
     * 生活模块
     */
    fun parseLifeComponent(parent: ViewGroup, data: LifeComponent, nestedScrollView: SuperNestedScrollView): View {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_life, parent, false)
        val gdSmartRefresh = rootView.findViewById<SmartRefreshLayout>(R.id.srlMain)
        val magicIndicator = rootView.findViewById<MagicIndicator>(R.id.mi_indicator)
        // Unlike the news module, pull-to-refresh is left as inflated. The outer
        // SuperNestedScrollView goes to LifeLayoutListener together with the refresh layout.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            LifeLayoutListener(
                rootView,
                nestedScrollView,
                gdSmartRefresh,
                parent,
                data
            )
        )
        return rootView
    }


    /***
     * 生活推荐列表
     */

    fun parseLifeRecommend(parent: ViewGroup, data: HpLifeRecommendBean): View {
        val context = parent.context
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_life_recommend_layout, parent, false)
        var titleData = data.title
        // The title image is optional. When present it loads through Utils.LoadStrPicture and
        // routes to title.advlink.
        if (titleData != null) {
            val ivTitle = rootView.findViewById<ImageView>(R.id.iv_ad)
            Utils.LoadStrPicture(context, titleData.photo, ivTitle)
            ivTitle.setOnClickListener {
                JHRoute.route(titleData.advlink)
            }
        }
        var adapter: BaseRvAdapter<LifeInfoBean>? = null
        var layoutManager: RecyclerView.LayoutManager? = null
        // lifefrom selects both adapter and layout manager. For an unmatched value both stay null:
        // the safe call skips addData, and the list gets neither.
        data.lifefrom.let {
            when (data.lifefrom) {
                "community" -> {
                    adapter = CommunityListAdapter(context, data.defaultX)
                    // For "community", defaultX "1" gives a single column and anything else a
                    // 2-column grid.
                    layoutManager = if ("1" == data.defaultX) {
                        LinearLayoutManager(context)
                    } else {
                        GridLayoutManager(context, 2)
                    }
                }
                "second" -> {
                    adapter = SecondHandListAdapter(context, data.defaultX)
                    // For "second" the mapping is reversed: "1" gives a 2-column grid and anything
                    // else a single column.
                    layoutManager = if ("1" == data.defaultX) GridLayoutManager(context, 2) else LinearLayoutManager(context)
                }
                "job" -> {
                    adapter = JobListAdapter(context, data.defaultX)
                    // "job" and "life" always use a single vertical column, whatever defaultX is.
                    layoutManager = LinearLayoutManager(context)
                }
                "life" -> {
                    adapter = TopicListAdapter(context, data.defaultX, "")
                    layoutManager = LinearLayoutManager(context)
                }
                "house" -> {
                    adapter = HouseListAdapter(context, data.defaultX)
                    // For "house", "1" scrolls vertically and any other value gives one horizontal
                    // row.
                    layoutManager = LinearLayoutManager(context, if ("1" == data.defaultX) {
                                RecyclerView.VERTICAL
                            } else {
                                RecyclerView.HORIZONTAL
                            }, false)
                }
            }
        }
        // Items are added before the adapter is attached, so the list's first layout shows them.
        adapter?.addData(data.items)
        val rvList = rootView.findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = layoutManager
        rvList.adapter = adapter
        return rootView
    }

    /***
     * 首页新闻资讯推荐
     */

    fun parseNewsRecommend(parent: ViewGroup, newsRecommend: HpNewsRecommend): View {
        val context = parent.context
        val rootView = LayoutInflater.from(context).inflate(R.layout.home_news_recommend_layout, parent, false)
        val rightArrow = rootView.findViewById<View>(R.id.iv_arrow)
        // The arrow routes only when the module has a non-empty advlink; otherwise the tap does
        // nothing.
        rightArrow.setOnClickListener{
            if (!TextUtils.isEmpty(newsRecommend.advlink)){
                JHRoute.route(newsRecommend.advlink)
            }
        }
        val ivHead = rootView.findViewById<ImageView>(R.id.iv_image)
        // The header image comes from title.photo and is loaded with Utils.LoadStrPicture.
        Utils.LoadStrPicture(context, newsRecommend.title.photo ,ivHead)
        val upmarqueeView = rootView.findViewById<UPMarqueeView>(R.id.up_mview)
        // The items are handed to the marquee before setViews is called. Each tapped item routes
        // to its own link.
        upmarqueeView.setData(newsRecommend.items)
        upmarqueeView.setViews()
        upmarqueeView.setOnItemClickListener{item->
            JHRoute.route(item.link)
        }
        return rootView
    }


}
