/*
 * Drives the live tab (tag tab1) and the follows tab (tag tab2) of MainActivity against a
 * StubServer whose store holds user 1's followed shop ids. Each test opens its tab with openTab,
 * waits for the LiveListAdapter to fill, forces a failed load more and then checks the next page,
 * and toggles follow buttons through toggleFollow. toggleFollow only returns once the server's
 * follow array reflects the tap, so the list assertions after it see the reloaded data. The last
 * test tears the activity down while refreshes are in flight and passes when nothing throws.
 */
package com.dorronor.waimai.fragment

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.adapter.LiveListAdapter
import com.google.gson.JsonPrimitive
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testing.Harness

/** The live tab and the follows tab. */
@RunWith(RobolectricTestRunner::class)
class LiveListsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set anew in setUp for each test; follows() reads user 1's follow list from its store.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Harness.startServer()
        // Marks the privacy dialog as already handled, so launching goes straight to the tabs;
        // HomeShellTest leaves it unset to get the dialog.
        Hawk.put("showPrivacyProtocol", false)
        Harness.login()
    }

    /** Opens the app from the launcher and switches to the tab; returns the tab's view. */
    private fun openTab(tabId: Int, tag: String): View {
        val activity = Harness.launchMain()
        activity.findViewById<View>(tabId).performClick()
        // The tab's fragment and its view appear after the click, so requireView below is only
        // called once the view exists.
        Harness.waitUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * User 1's followed shop ids live under key "1"; the tests add to this array directly and
     * compare it with JsonPrimitive shop ids.
     */
    private fun follows() = server.store.obj("live_follows").getAsJsonArray("1")

    /**
     * Returns null while the row at that position has no bound view holder, which is why callers
     * wait for a non-null button first.
     */
    private fun button(list: RecyclerView, position: Int): TextView? =
        list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById(R.id.tv_attention)

    /** Taps the follow button of the row at position and waits for the server to store the new state. */
    private fun toggleFollow(list: RecyclerView, position: Int, shopId: String, follow: Boolean) {
        Harness.waitUntil { button(list, position) != null }
        button(list, position)!!.performClick()
        // With follow true this waits for the shop id to appear in the server's list, with false
        // for it to disappear.
        Harness.waitUntil { follows().contains(JsonPrimitive(shopId)) == follow }
    }

    @Test
    fun liveTabSwitchesTabsPagesAndFollows() {
        val page = openTab(R.id.tvTabLive, "tab1")
        val list = page.findViewById<RecyclerView>(R.id.mRvList)
        val adapter = list.adapter as LiveListAdapter
        // Shown as a tab, the list has no back arrow.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ivBack).visibility)
        Harness.waitUntil { adapter.items.size == 4 }
        assertTrue(adapter.items.all { it.status == "0" })
        // A failed load more gives its page back: the next one brings that page.
        Harness.failLoadMore(page.findViewById(R.id.srlMain))
        page.findViewById<SmartRefreshLayout>(R.id.srlMain).autoLoadMore()
        // The four rooms of page 1 plus the two of page 2 make six.
        Harness.waitUntil { adapter.items.size == 6 }

        // Row 1 is a room of shop 2, which user 1 does not follow yet; after the follow the list
        // shows each room once, from page 1, with the new state.
        Harness.waitUntil { button(list, 1) != null }
        assertEquals("2", adapter.items[1].shop_id)
        assertEquals("关注", button(list, 1)!!.text.toString())
        toggleFollow(list, 1, "2", true)
        // The follow reloads from page 1, so the six rows shrink back to the four of page 1.
        Harness.waitUntil { adapter.items.map { it.live_id } == listOf("1", "2", "3", "4") }
        assertTrue(adapter.items.filter { it.shop_id == "2" }.all { it.is_subscribe == "1" })
        Harness.waitUntil { button(list, 1)?.text?.toString() == "已关注" }

        val well = page.findViewById<TextView>(R.id.tv_well_live)
        well.performClick()
        // The other filter swaps the list to three rooms, all with status "1", and recolours the
        // two labels.
        Harness.waitUntil { adapter.items.size == 3 && adapter.items.all { it.status == "1" } }
        assertEquals(ContextCompat.getColor(app, R.color.color_333333), well.currentTextColor)
        assertEquals(ContextCompat.getColor(app, R.color.color_666666), page.findViewById<TextView>(R.id.tv_living).currentTextColor)
        page.findViewById<View>(R.id.tv_subscribe).performClick()
        // The subscription filter lists only followed shops: shop 1 already and shop 2 since the
        // follow above.
        Harness.waitUntil { adapter.items.map { it.shop_id }.toSet() == setOf("1", "2") }
        toggleFollow(list, adapter.items.indexOfFirst { it.shop_id == "2" }, "2", false)
        // Unfollowing from the subscription filter drops every room of that shop from the list.
        Harness.waitUntil { adapter.items.none { it.shop_id == "2" } }
    }

    @Test
    fun followsTabListsPagesAndUnfollows() {
        // Follows shop 2 before launch, so the follows tab lists its rooms beside those of shop 1.
        follows().add("2")
        val page = openTab(R.id.tvTabFollow, "tab2")
        val list = page.findViewById<RecyclerView>(R.id.mRvList)
        val adapter = list.adapter as LiveListAdapter
        Harness.waitUntil { adapter.items.size == 4 }
        Harness.failLoadMore(page.findViewById(R.id.srlMain))
        page.findViewById<SmartRefreshLayout>(R.id.srlMain).autoLoadMore()
        // Page 2 adds four more rows to the four of page 1.
        Harness.waitUntil { adapter.items.size == 8 }
        assertTrue(adapter.items.all { it.is_subscribe == "1" })

        assertEquals("2", adapter.items[1].shop_id)
        // Unfollowed on page 2: the list reloads from page 1 without the shop.
        toggleFollow(list, 1, "2", false)
        // The reload from page 1 keeps only rooms of shops still followed.
        Harness.waitUntil { adapter.items.map { it.live_id } == listOf("1", "5", "7", "10") }
    }

    @Test
    fun answersAfterLeavingAreDropped() {
        // Built through the controller so the test can pause, stop and destroy the activity
        // itself.
        val main = Robolectric.buildActivity(MainActivity::class.java, Harness.launcherIntent()).setup()
        val lists = listOf(R.id.tvTabLive to "tab1", R.id.tvTabFollow to "tab2").map { (tab, tag) ->
            main.get().findViewById<View>(tab).performClick()
            Harness.waitUntil { main.get().supportFragmentManager.findFragmentByTag(tag)?.view != null }
            main.get().supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<SmartRefreshLayout>(R.id.srlMain)
        }
        // Both first loads must end before new refreshes are triggered.
        Harness.waitUntil { lists.none { it.isRefreshing } }
        lists.forEach { it.autoRefresh() }
        main.get().selectHomePage()
        // Blocking the test thread runs none of the main looper's queued work, so answers arriving
        // meanwhile are still unhandled when the activity is destroyed.
        Thread.sleep(500)
        // The user leaves before the answers are handled: they find no view and change nothing.
        main.pause().stop().destroy()
        // There is no assertion: the test passes when the teardown and this wait throw nothing.
        Harness.waitUntil { true }
    }
}
