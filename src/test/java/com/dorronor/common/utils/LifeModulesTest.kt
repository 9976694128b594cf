package com.dorronor.common.utils

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dida.user.R
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.adapter.CommunityListAdapter
import com.dorronor.common.adapter.HouseListAdapter
import com.dorronor.common.adapter.HpSubCategoryAdapter2
import com.dorronor.common.adapter.JobListAdapter
import com.dorronor.common.adapter.LifeListAdapter
import com.dorronor.common.adapter.NewsAdapter
import com.dorronor.common.adapter.SecondHandListAdapter
import com.dorronor.common.adapter.TopicListAdapter
import com.dorronor.common.dialog.HpSelectCateDialog
import com.dorronor.common.widget.UPMarqueeView
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.dialog.ShareDialog
import com.github.ielse.imagewatcher.ImageWatcher
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.Harness
import java.time.Duration

/** The news and life modules on the home tab, with the stub server's data. */
@RunWith(RobolectricTestRunner::class)
class LifeModulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var modules: ViewGroup

    @Before
    fun setUp() {
        Harness.startInBeijing()
        Api.TOKEN = ""
        activity = Harness.launchMain()
        modules = activity.findViewById(R.id.llModule)
        waitLaid { lists<LifeListAdapter>().size == 2 }
        layout()
    }

    /** Lets the layout passes (and the modules' global-layout listeners) run. */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun waitLaid(cond: () -> Boolean) = Harness.waitUntil {
        layout()
        cond()
    }

    private inline fun <reified T : View> find(root: View = modules): List<T> = all(root).filterIsInstance<T>()

    private fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

    private inline fun <reified A> lists(): List<RecyclerView> = find<RecyclerView>().filter { it.adapter is A }

    private fun lifeList(from: String) = lists<LifeListAdapter>().first { (it.adapter as LifeListAdapter).data[0].from == from }

    private fun ids(rv: RecyclerView) = (rv.adapter as LifeListAdapter).data.map { it.life_id }

    /** The module view holding a list: the list's refresh layout's parent. */
    private fun moduleOf(rv: RecyclerView) = rv.parent.parent as View

    private fun tabs(module: View) = find<SimplePagerTitleView>(module.findViewById<MagicIndicator>(R.id.mi_indicator))

    private fun row(rv: RecyclerView, position: Int): View {
        layout()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(view: View) {
        view.performClick()
        layout()
    }

    @Test
    fun newsAndLifeModulesShowFromTheStart() {
        // News: the first page, a category tab, then load-more.
        val news = lists<NewsAdapter>().single()
        assertEquals(4, news.adapter!!.itemCount)
        val titles = { (news.adapter as NewsAdapter).data.map { it.title } }
        click(tabs(moduleOf(news)).first { it.text == "本地" })
        waitLaid { titles() == listOf("市区新增三条公交线路", "老街改造完成", "社区义诊活动", "新学期报名通知") }
        // The tab brings the module's top, below the full-height shop module, to the top of the page.
        var top = 0
        var view = moduleOf(news)
        while (view !is NestedScrollView) { top += view.top; view = view.parent as View }
        assertEquals(top, view.scrollY)
        // A failed load-more ends its footer and gives its page back: the next one brings page 2.
        Harness.failLoadMore(news.parent as SmartRefreshLayout)
        (news.parent as SmartRefreshLayout).autoLoadMore()
        waitLaid { titles().size == 5 }
        assertEquals("河道清理工程启动", titles().last())
        // A load-more still waiting when a tab is picked ends, and its late failure is dropped: the
        // new tab pages on from its first page.
        val pending = Harness.pendingLoadMore(news.parent as SmartRefreshLayout)
        click(tabs(moduleOf(news)).first { it.text == "民生" })
        waitLaid { titles().size == 4 && titles()[0] == "本周末气温回升" }
        pending.close()
        Thread.sleep(500) // its failure comes back meanwhile
        layout()
        (news.parent as SmartRefreshLayout).autoLoadMore()
        waitLaid { titles().size == 5 }
        assertEquals("全民健身月开幕", titles().last())

        // The marquee opens the news link.
        val marquee = find<UPMarqueeView>().single()
        assertEquals(3, marquee.childCount)
        click(marquee.getChildAt(0))
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
        }

        // Each life recommend list in its style.
        assertEquals(2, lists<CommunityListAdapter>().single().adapter!!.itemCount)
        assertEquals(4, lists<SecondHandListAdapter>().single().adapter!!.itemCount)
        assertEquals(2, lists<JobListAdapter>().single().adapter!!.itemCount)
        assertEquals(4, lists<TopicListAdapter>().single().adapter!!.itemCount)
        assertEquals(RecyclerView.HORIZONTAL, (lists<HouseListAdapter>().single().layoutManager as LinearLayoutManager).orientation)
        assertEquals("6000元/月", row(lists<JobListAdapter>().single(), 0).findViewById<TextView>(R.id.tv_price).text.toString())
    }

    @Test
    fun lifeTabsFilterByStatusAndPage() {
        val life = lifeList("life")
        val tabs = tabs(moduleOf(life))
        assertEquals(listOf("全部", "图文", "视频"), tabs.map { it.text.toString() })
        assertEquals(listOf("L1", "L2", "L3", "L4"), ids(life))
        click(tabs[2])
        waitLaid { ids(life) == listOf("L2", "L5") }
        assertEquals(ContextCompat.getColor(app, R.color.life_tab_selected), tabs(moduleOf(life))[2].currentTextColor)
        click(tabs(moduleOf(life))[0])
        waitLaid { ids(life).size == 4 }
        // A failed load-more ends its footer and gives its page back: the next one brings page 2.
        val refresh = life.parent as SmartRefreshLayout
        Harness.failLoadMore(refresh)
        refresh.autoLoadMore()
        waitLaid { ids(life) == listOf("L1", "L2", "L3", "L4", "L5", "L6") }
        // The same for a life tab picked while a load-more waits.
        val pending = Harness.pendingLoadMore(refresh)
        click(tabs(moduleOf(life))[0])
        waitLaid { ids(life).size == 4 }
        pending.close()
        Thread.sleep(500)
        layout()
        refresh.autoLoadMore()
        waitLaid { ids(life) == listOf("L1", "L2", "L3", "L4", "L5", "L6") }
        // Comments show for "last_two": two comments and the "view all" row of L1's five.
        assertEquals(3, row(life, 0).findViewById<ViewGroup>(R.id.ll_comment_container).childCount)
    }

    @Test
    fun categoryChooserPicksRemovesAndFilters() {
        val second = lifeList("second")
        val module = moduleOf(second)
        val grid = module.findViewById<RecyclerView>(R.id.rvCateList)
        assertEquals(1, grid.adapter!!.itemCount)
        click(row(grid, 0))
        waitLaid { ShadowDialog.getLatestDialog() is HpSelectCateDialog }
        val dialog = ShadowDialog.getLatestDialog() as HpSelectCateDialog
        layout()
        val chips = dialog.findViewById<ViewGroup>(R.id.llCategoryContainer)
        val confirm = dialog.findViewById<TextView>(R.id.btConfirm)
        val subs = dialog.findViewById<RecyclerView>(R.id.rvSubCategory)
        click(row(subs, 0))
        click(row(subs, 1))
        assertEquals("确定(2)", confirm.text.toString())
        // A chip tap drops the pick in the list too.
        click(chips.getChildAt(1))
        assertEquals(1, chips.childCount)
        assertEquals("确定(1)", confirm.text.toString())
        assertFalse(row(subs, 1).isSelected)
        // Another parent category's sub-categories.
        click(row(dialog.findViewById(R.id.rvCategory), 1))
        click(row(subs, 0))
        assertEquals("确定(2)", confirm.text.toString())
        click(confirm)
        assertFalse(dialog.isShowing)

        assertEquals(listOf("手机", "家具"), (grid.adapter as HpSubCategoryAdapter2).cateList.map { it.title })
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals(listOf("手机", "家具"), tabs(module).map { it.text.toString() })
        // No tab is marked until a category is picked.
        val normal = ContextCompat.getColor(app, R.color.life_tab_normal)
        assertTrue(tabs(module).all { it.currentTextColor == normal })
        click(row(grid, 1))
        waitLaid { ids(second) == listOf("S3", "S6") }
        assertEquals(ContextCompat.getColor(app, R.color.life_tab_selected), tabs(module)[1].currentTextColor)
    }

    @Test
    fun likeFollowShareAndPhotosOnALifeItem() {
        val life = lifeList("life")
        // Logged out: a like opens login.
        click(row(life, 0).findViewById(R.id.tv_good_count))
        assertEquals(Login2Activity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        Harness.login()
        click(row(life, 0).findViewById(R.id.tv_good_count))
        waitLaid { row(life, 0).findViewById<TextView>(R.id.tv_good_count).text.toString() == "4" }
        assertTrue(row(life, 0).findViewById<View>(R.id.tv_good_count).isSelected)
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast())
        click(row(life, 0).findViewById(R.id.tv_good_count))
        waitLaid { row(life, 0).findViewById<TextView>(R.id.tv_good_count).text.toString() == "3" }
        assertFalse(row(life, 0).findViewById<View>(R.id.tv_good_count).isSelected)

        // Follow hides the follow button; the user's own post never shows it.
        assertEquals(View.GONE, row(life, 2).findViewById<View>(R.id.tv_focus).visibility)
        click(row(life, 0).findViewById(R.id.tv_focus))
        waitLaid { row(life, 0).findViewById<View>(R.id.tv_focus).visibility == View.GONE }

        click(row(life, 0).findViewById(R.id.tv_share))
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // A photo opens the viewer at that photo; a tap closes it.
        click(row(life, 0).findViewById(R.id.iv_photo_2))
        val watcher = find<ImageWatcher>(activity.findViewById(android.R.id.content)).single()
        assertEquals(1, watcher.currentPosition)
        click(find<ImageView>(watcher).first())
        assertTrue(find<ImageWatcher>(activity.findViewById(android.R.id.content)).isEmpty())
    }
}
