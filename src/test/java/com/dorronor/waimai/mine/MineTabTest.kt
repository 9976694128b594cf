/*
 * Drives the mine tab of a launched MainActivity against the shared stub server, then the order
 * screens it opens. setUp re-points Api at that server, and openMine clicks the tab and returns
 * the view of the fragment tagged "tab3". Each test clicks entries and reads the intent they
 * started from Robolectric's record through nextStarted; screens that must be checked are then
 * built from that intent. The server and Api.language outlive a test, so tests that change the
 * store's profile or the language set them back before they end.
 */
package com.dorronor.waimai.mine

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LanguageUtils
import com.dorronor.common.activity.CommonOrderListActivity
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.dialog.UniversalItemDialog
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testing.Harness
import java.util.Locale

/** The mine tab, its language choice and the order lists it opens. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    /**
     * Robolectric's shadow of this application records the activities that clicks start, and
     * nextStarted reads them from there.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Harness starts the server only once per JVM, so its store carries each test's changes
        // into the next test; this call also clears the location and city values that an earlier
        // test left in Api.
        server = Harness.startServer()
        // Harness.startInBeijing sets the same flag for a user who has agreed to the privacy
        // terms.
        Hawk.put("showPrivacyProtocol", false)
    }

    /** Opens the app from the launcher and switches to the mine tab; returns the tab's view. */
    private fun openMine(): View {
        val activity = Harness.launchMain()
        activity.findViewById<View>(R.id.tvTabMine).performClick()
        // Each pass runs the main looper's due tasks and looks the fragment up again, and it fails
        // after the default 5000 ms.
        Harness.waitUntil { activity.supportFragmentManager.findFragmentByTag("tab3")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("tab3")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes an intent off the record so each click is checked once; when nothing was started it
     * gives null, and the component!! that follows fails.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun loggedInShowsProfileFunctionsAndOpensEntries() {
        Harness.login()
        val mine = openMine()
        // Both the name and the four function rows are awaited because the assertions below read
        // both.
        Harness.waitUntil { mine.text(R.id.tvName) == "测试用户" && mine.findViewById<LinearLayout>(R.id.llFunctions).childCount == 4 }
        // The expected balance is read from the store's user "1", so this assertion follows the
        // store rather than a fixed amount.
        assertEquals(server.store.userById("1")["money"].asString, mine.text(R.id.tvBalance))
        assertEquals("积分 350", mine.text(R.id.tvIntegral))
        assertEquals("120", mine.text(R.id.tvGold))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.vNewMessage).visibility)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.llSignIn).visibility)
        // The three function lists must hold 4, 3 and 2 entries, in that order.
        assertEquals(listOf(4, 3, 2), listOf(R.id.rvFunction1, R.id.rvFunction2, R.id.rvFunction3)
            .map { mine.findViewById<RecyclerView>(it).adapter!!.itemCount })

        mine.findViewById<View>(R.id.flNotification).performClick()
        assertEquals(MessageActivity::class.java.name, nextStarted().component!!.className)
        mine.findViewById<View>(R.id.llBalance).performClick()
        // The logged-in balance entry passes "1" as allow_tixian.
        assertEquals("1", nextStarted().also { assertEquals(WaimaiBalanceActivity::class.java.name, it.component!!.className) }
            .getStringExtra("allow_tixian"))
        mine.findViewById<View>(R.id.llSignIn).performClick()
        assertEquals(WebActivity::class.java.name, nextStarted().component!!.className)
        mine.findViewById<LinearLayout>(R.id.llFunctions).getChildAt(0).performClick()
        assertEquals(MyQianggouActivity::class.java.name, nextStarted().component!!.className)

        // Pull to refresh shows what the server says now.
        val profile = server.store.obj("mine_profiles").getAsJsonObject("1")
        // This edits the shared store, and the finally block puts back "120" so that later tests
        // in the JVM still read 120.
        profile.addProperty("gold", "121")
        try {
            mine.findViewById<SmartRefreshLayout>(R.id.srlMain).autoRefresh()
            // autoRefresh only starts the refresh, so the new value is awaited.
            Harness.waitUntil { mine.text(R.id.tvGold) == "121" }
        } finally {
            profile.addProperty("gold", "120")
        }
    }

    @Test
    fun loggedOutShowsPlaceholdersAndEveryEntryOpensLogin() {
        val mine = openMine()
        Harness.waitUntil { mine.findViewById<LinearLayout>(R.id.llFunctions).childCount == 4 }
        assertEquals("立即登录", mine.text(R.id.tvName))
        assertEquals("0", mine.text(R.id.tvBalance))
        assertEquals(View.GONE, mine.findViewById<View>(R.id.vNewMessage).visibility)
        // When logged out, each of these nine entries starts Login2Activity and nothing else.
        for (id in listOf(R.id.clLogin, R.id.ivSettings, R.id.flNotification, R.id.llBalance, R.id.llRedPacket,
                R.id.llCoupons, R.id.llSignIn, R.id.tvGold, R.id.tvIntegral)) {
            mine.findViewById<View>(id).performClick()
            assertEquals(Login2Activity::class.java.name, nextStarted().component!!.className)
        }
        // Pulling to refresh asks for no profile.
        val refresh = mine.findViewById<SmartRefreshLayout>(R.id.srlMain)
        refresh.autoRefresh()
        Harness.waitUntil { !refresh.isRefreshing }
        // The sleep gives any answer to the refresh time to come back before the looper runs; a
        // refused profile request shows a toast, as in balanceOpensWhenTheProfileIsRefused, so the
        // null below means none came.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun balanceOpensWhenTheProfileIsRefused() {
        // login returns the token it stored; removing it from the store makes the server refuse
        // it, while Api.TOKEN and Hawk still hold it.
        server.store.tokens.remove(Harness.login())
        val mine = openMine()
        // The function rows still load, so no answer is left to reach the next test.
        Harness.waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" && mine.findViewById<LinearLayout>(R.id.llFunctions).childCount == 4 }
        mine.findViewById<View>(R.id.llBalance).performClick()
        // Unlike the logged-out case, the balance entry here opens WaimaiBalanceActivity and not
        // Login2Activity.
        assertEquals(WaimaiBalanceActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun pickingTheOtherLanguageStoresAndAppliesItAndWebPagesGetIt() {
        val mine = openMine()
        mine.findViewById<View>(R.id.rlLanguage).performClick()
        // The cast fails if the latest dialog is some other kind.
        val dialog = ShadowDialog.getLatestDialog() as UniversalItemDialog<*>
        val items = dialog.findViewById<RecyclerView>(R.id.rvItems)
        // The rows are bound only on a layout pass, so the test waits for the holder at position
        // 1.
        Harness.waitUntil { items.findViewHolderForAdapterPosition(1) != null }
        assertEquals("藏语", (items.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text.toString())
        items.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        // The row labelled 藏语 stores "en" in Api.language and in Hawk, yet applies the locale
        // bo_CN.
        assertEquals("en", Api.language)
        assertEquals("en", Hawk.get<String>("languageKey"))
        assertEquals(Locale("bo", "CN"), LanguageUtils.getAppliedLanguage())
        JHRoute.route(server.url() + "page/mine_help")
        // Robolectric does not start the WebActivity that the route asked for, so it is built from
        // the recorded intent.
        val web = Robolectric.buildActivity(WebActivity::class.java, nextStarted()).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web.findViewById<android.webkit.WebView>(R.id.wvWeb)).lastLoadedUrl.endsWith("LANG=en"))
        // Api.language is static, so "cn" is put back for later tests in the JVM.
        Api.language = "cn"
    }

    @Test
    fun eachOrderTypeOpensItsTitleAndList() {
        Harness.login()
        val mine = openMine()
        val orders = mine.findViewById<RecyclerView>(R.id.rvFunction1)
        // Waiting for the holder at position 3 means all four rows are bound before the loop
        // clicks them.
        Harness.waitUntil { orders.adapter?.itemCount == 4 && orders.findViewHolderForAdapterPosition(3) != null }
        // Each pair holds the title and the list length for the order type at that adapter
        // position.
        val expected = listOf("外卖订单" to 3, "跑腿订单" to 2, "商城订单" to 3, "堂食订单" to 2)
        expected.forEachIndexed { i, (title, count) ->
            orders.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val intent = nextStarted()
            assertEquals(CommonOrderListActivity::class.java.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(CommonOrderListActivity::class.java, intent).setup().get()
            assertEquals(title, screen.findViewById<TextView>(R.id.tvTitle).text.toString())
            // The list fills asynchronously, so its length is awaited below.
            val list = (screen.supportFragmentManager.findFragmentById(R.id.fl_content) as AllOrderFragment).adapter
            Harness.waitUntil { list.itemCount == count }
        }
    }

    @Test
    fun myRushBuyListPagesUntilAnEmptyPage() {
        Harness.login()
        val screen = Robolectric.buildActivity(MyQianggouActivity::class.java).setup().get()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.fl_content) as AllOrderFragment
        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srlOrders)
        // The first page gives 5 rows.
        Harness.waitUntil { fragment.adapter.itemCount == 5 && !refresh.isRefreshing }
        // autoLoadMore returns true only when it actually starts a load.
        assertTrue(refresh.autoLoadMore())
        // The second page adds 2 rows, bringing the total to 7.
        Harness.waitUntil { fragment.adapter.itemCount == 7 && !refresh.isLoading }
        assertTrue(refresh.autoLoadMore())
        // The third page comes back empty, so the toast shows, the count stays at 7 and load-more
        // is switched off.
        Harness.waitUntil { ShadowToast.getTextOfLatestToast() == "没有更多数据了" }
        assertEquals(7, fragment.adapter.itemCount)
        assertFalse(refresh.isEnableLoadMore)
    }
}
