/*
 * Drives the home tab's mall and waimai modules in a launched MainActivity, using the index data
 * that Harness.startInBeijing sets up. It checks that each module shows the expected number of
 * items, opens the right screen with the right extras, and pages or filters its lists. Views are
 * found by id with a recursive search under llModule, because one module layout, and so one id,
 * can appear several times; index [n] picks the n-th match in depth-first order. Three tests call
 * launchHome first. The banner test builds banners directly through HpModuleParser.
 */
package com.dorronor.mall.utils

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dida.user.R
import com.dorronor.common.adapter.HomeRecommendShopAdapter
import com.dorronor.mall.activity.CommonActivityListActivity
import com.dorronor.mall.adapter.HpBargainListAdapter
import com.dorronor.mall.adapter.HpGroupBuyCardAdapter
import com.dorronor.mall.adapter.HpRushBuyLargeAdapter
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpLinkBean
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Harness
import java.time.Duration

/** The mall and waimai modules on the home tab, with the stub server's index data. */
@RunWith(RobolectricTestRunner::class)
class HomeModulesTest {
    /**
     * The application's shadow holds the latest popup window, which popup() reads.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Both fields are set only by launchHome, so bannerHeightFollowsTheRatio, which never calls
     * it, must not touch them.
     */
    private lateinit var activity: MainActivity
    private lateinit var modules: ViewGroup

    /**
     * Only prepares the environment; launching is left to each test, so a test can also run
     * without the home screen.
     */
    @Before
    fun setUp() {
        Harness.startInBeijing()
    }

    private fun launchHome() {
        activity = Harness.launchMain()
        modules = activity.findViewById(R.id.llModule)
        // Waits for the shop list view to exist, then runs the pending layout passes, before any
        // test looks at the modules.
        Harness.waitUntil { find<View>(R.id.rvShops).isNotEmpty() }
        layout()
    }

    /** Lets the layout passes (and the global-layout listeners of the modules) run. */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Walks the tree in pre-order, root first, so results come in layout order and indexes such as
     * [1] or [3] are stable. The cast to T is unchecked, so a wrong type only fails where the
     * element is used. No match gives an empty list.
     */
    private fun <T : View> find(id: Int, root: View = modules): List<T> {
        val out = ArrayList<T>()
        if (root.id == id) @Suppress("UNCHECKED_CAST") out.add(root as T)
        if (root is ViewGroup) for (i in 0 until root.childCount) out.addAll(find(id, root.getChildAt(i)))
        return out
    }

    /**
     * Robolectric removes the intent it returns, so each click's intent must be read before the
     * next click; it returns null if nothing was started.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    private fun items(rv: RecyclerView) = rv.adapter!!.itemCount

    /**
     * Titles of the shop list's current data, in order, used to compare sort and filter results.
     */
    private fun shops(): List<String> = (find<RecyclerView>(R.id.rvShops)[0].adapter as RvNearbyAdapter).data.map { it.title }

    /**
     * The popup's content view is the root for finding ids inside the sort, category and filter
     * popups.
     */
    private fun popup(): ViewGroup = shadowOf(app).latestPopupWindow.contentView as ViewGroup

    /**
     * The dots are drawn as ColorDrawable backgrounds, so the cast fails if a dot is drawn any
     * other way.
     */
    private fun dotColor(dots: LinearLayout, i: Int) = (dots.getChildAt(i).background as ColorDrawable).color

    @Test
    fun mallModulesShowAndOpenTheirScreens() {
        launchHome()
        // Banner: three slides, 3:1, a slide opens its link.
        val banner = find<Banner>(R.id.lyBanner)[0]
        // A 3:1 banner: the height is the width divided by 3 with integer division, so a width of
        // 1000 gives 333.
        assertEquals(banner.layoutParams.width / 3, banner.layoutParams.height)
        // The banner's first child is taken as its ViewPager; the pager's adapter count is the
        // number of slides.
        val pager = banner.getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // Clicks only the slide views the pager has created, which can be fewer than its count;
        // each click's intent is read right away.
        val links = (0 until pager.childCount).map {
            pager.getChildAt(it).performClick()
            started().getStringExtra("url")
        }
        // The links must be non-empty and distinct, and each one must end in 1, 2 or 3, so no two
        // slides open the same link.
        assertTrue(links.isNotEmpty() && links.distinct() == links && links.all { it!!.matches(Regex("https://example.com/mall/banner/[123]")) })

        // Hot keywords open the search with the keyword.
        val keywords = find<LinearLayout>(R.id.ll_hot_search)[0]
        assertEquals(4, keywords.childCount)
        // The second keyword view must open the search with that keyword as its extra.
        keywords.getChildAt(1).performClick()
        started().let {
            assertEquals(NewSearchActivity::class.java.name, it.component!!.className)
            assertEquals("炸鸡", it.getStringExtra("keyword"))
        }

        // Categories: 12 icons in pages of 10, the dot follows the page.
        val vp = find<ViewPager>(R.id.vpCategory)[0]
        val dots = find<LinearLayout>(R.id.llDots)[0]
        // 12 icons at 10 a page gives two pages: 10 icons, then 2.
        assertEquals(2, vp.adapter!!.count)
        // Setting the page must update the dots: the current one turns #999999 and the others
        // #eeeeee.
        vp.currentItem = 1
        assertEquals(Color.parseColor("#999999"), dotColor(dots, 1))
        assertEquals(Color.parseColor("#eeeeee"), dotColor(dots, 0))

        // Every activity style, and each goods list module in its three styles.
        assertEquals(3, items(find<RecyclerView>(R.id.rv_coupons)[0]))
        // Each of these two activity layouts appears exactly once.
        assertEquals(1, find<View>(R.id.iv_right_two).size)
        assertEquals(1, find<View>(R.id.iv_bottom_middle).size)
        // Each goods list id appears three times, once per style, and every list holds two items.
        for (id in listOf(R.id.rvRushBuy, R.id.rvGroupBuy, R.id.rvBargain, R.id.rvRecommend)) {
            val lists = find<RecyclerView>(id)
            assertEquals(3, lists.size)
            lists.forEach { assertEquals(2, items(it)) }
        }
        // The index picks the style: the first rush-buy list is the large style, the second
        // group-buy list is the card style, and the third bargain list is the list style.
        assertTrue(find<RecyclerView>(R.id.rvRushBuy)[0].adapter is HpRushBuyLargeAdapter)
        assertTrue(find<RecyclerView>(R.id.rvGroupBuy)[1].adapter is HpGroupBuyCardAdapter)
        assertTrue(find<RecyclerView>(R.id.rvBargain)[2].adapter is HpBargainListAdapter)
        // The fourth title view belongs to a group-buy module; its click opens the activity list
        // with type groupBuy.
        find<View>(R.id.ivTitle)[3].performClick()
        started().let {
            assertEquals(CommonActivityListActivity::class.java.name, it.component!!.className)
            assertEquals("groupBuy", it.getStringExtra("type"))
        }

        // Goods module: categories and load-more.
        val goods = find<RecyclerView>(R.id.rvShopGoods)[0]
        assertEquals(3, find<LinearLayout>(R.id.llGoodsCategory)[0].childCount)
        // The first page holds 4 goods; one load-more adds a page of 4, giving 8.
        assertEquals(4, items(goods))
        (goods.parent as SmartRefreshLayout).autoLoadMore()
        Harness.waitUntil { items(goods) == 8 }
    }

    @Test
    fun waimaiModulesShowAndPageTheShopList() {
        launchHome()
        val rvShops = find<RecyclerView>(R.id.rvShops)[0]
        // The shop list pages the same way: 4 shops, then 8 after one load-more.
        assertEquals(4, items(rvShops))
        val refresh = rvShops.parent as SmartRefreshLayout
        refresh.autoLoadMore()
        Harness.waitUntil { items(rvShops) == 8 }

        // Sort popup: the list starts over in the chosen order, also while a load-more still waits
        // (at a port that answers nothing); that load-more ends and its late failure is dropped.
        val pending = Harness.pendingLoadMore(refresh)
        find<View>(R.id.llSort)[0].performClick()
        // The third option in the sort popup is the one labelled 评分最高, which the header shows
        // afterwards.
        find<LinearLayout>(R.id.ll_sort, popup())[0].getChildAt(2).performClick()
        Harness.waitUntil { shops().firstOrNull() == "蜜雪冰城" }
        // The load-more that was left waiting must already be finished when the sort finishes, and
        // its late failure must not bring back the old list.
        pending.close()
        assertFalse(refresh.isLoading)
        // Sorting starts the list over at its first page of 4 shops in the new order, not the 8
        // loaded before.
        assertEquals(listOf("蜜雪冰城", "百果园", "黄焖鸡米饭", "好邻居便利店"), shops())
        assertEquals("评分最高", find<TextView>(R.id.tvSort)[0].text.toString())

        // Recommended shops: a pager with one dot a shop, and a list.
        val recommend = find<RecyclerView>(R.id.rvWaimaiShop)
        assertTrue(recommend[0].adapter is HomeRecommendShopAdapter)
        // The second llDots row; the first belongs to the category pager.
        val dots = find<LinearLayout>(R.id.llDots)[1]
        assertEquals(3, dots.childCount)
        // Every 4 s the pager moves on and lights the dot of the shop it shows.
        val lit = { (0 until 3).first { dotColor(dots, it) == Color.parseColor("#999999") } }
        val before = lit()
        // Advancing the main looper by 4 s runs one auto-advance; the modulo wraps the last dot,
        // 2, back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals((before + 1) % 3, lit())
        assertEquals(3, items(recommend[1]))
        assertEquals(3, items(find<RecyclerView>(R.id.rvDisCountGoods)[0]))
        assertEquals("公告：本周末全场满30减5", find<TextView>(R.id.tv_gonggao)[0].text.toString())

        // Customer service, red-packet box and cart button.
        activity.findViewById<View>(R.id.rl_kefu).performClick()
        // The customer service view dials the number through a tel: URI.
        assertEquals("tel:4008000101", started().data.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fb_hongbao).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fb_shop_car).visibility)
    }

    @Test
    fun shopListFiltersCombine() {
        launchHome()
        // Category popup: a second-level category.
        find<View>(R.id.llCategory)[0].performClick()
        // The second-level categories arrive asynchronously, so the test waits until the popup
        // holds all three.
        Harness.waitUntil { find<LinearLayout>(R.id.ll_secondary, popup())[0].childCount == 3 }
        find<LinearLayout>(R.id.ll_secondary, popup())[0].getChildAt(2).performClick()
        // Picking the third second-level category narrows the list to three shops, and the header
        // then shows that category's name.
        Harness.waitUntil { shops() == listOf("一点点奶茶", "街角咖啡", "蜜雪冰城") }
        assertEquals("奶茶", find<TextView>(R.id.tvCategory)[0].text.toString())

        // Filter popup: platform delivery narrows the category.
        find<View>(R.id.llFilter)[0].performClick()
        // The first delivery option, confirmed, is combined with the chosen category, which leaves
        // a single shop.
        find<LinearLayout>(R.id.ll_delivery, popup())[0].getChildAt(0).performClick()
        find<View>(R.id.tv_confirm, popup())[0].performClick()
        Harness.waitUntil { shops() == listOf("蜜雪冰城") }

        // A tab replaces the category and delivery; a quick filter adds its key.
        find<View>(R.id.tv_tab)[0].performClick()
        // The tab drops both the category and the delivery filter, so the list is back to 4 shops,
        // starting with the tab's first one.
        Harness.waitUntil { shops().size == 4 && shops()[0] == "一点点奶茶" }
        val menu = find<RecyclerView>(R.id.rv_three_menu)[0]
        // A layout pass is needed so the menu has a view holder at position 0 to click.
        layout()
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Harness.waitUntil { shops() == listOf("炸鸡汉堡店", "兰州拉面", "百果园") }
    }

    @Test
    fun bannerHeightFollowsTheRatio() {
        // A plain activity gives HpModuleParser a context without launching the home screen.
        val ctx = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val parent = LinearLayout(ctx)
        // The banner's width is the screen width minus a 12 dp margin on each side.
        val width = ctx.resources.displayMetrics.widthPixels - 2 * com.dorronor.mall.widget.dp2px(12, ctx)
        // Each ratio code sets the height from the width: p169 divides by 16/9, p11 keeps it
        // square, and p54 divides by 1.25. For a width of 300 that gives 168, 300 and 240.
        for ((ratio, height) in listOf("p169" to (width / 1.7777778f).toInt(), "p11" to width, "p54" to (width / 1.25).toInt())) {
            val bean = HpBannerBean().apply {
                adminClass = ratio
                content = listOf(HpLinkBean().apply { banner = "a.png"; advlink = "https://example.com/a" })
            }
            val banner = HpModuleParser.parseBanner(parent, bean).findViewById<Banner>(R.id.lyBanner)
            assertEquals(width, banner.layoutParams.width)
            assertEquals(height, banner.layoutParams.height)
        }
    }
}
