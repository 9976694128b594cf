/*
 * Runs the home fragment of MainActivity against a StubServer with fine location granted and the
 * device located in Beijing, covering the privacy dialog, location failure and reload, the header
 * styles, the barrage, address picking, the city-not-open flow, the start-up popups and the update
 * download. start() launches the activity and captures the fragment tagged tab0, and view(),
 * header() and waitLoaded() read from that fragment, so each test calls start() first. Server data
 * is changed in the store before start() or inside withHeader and refreshed, and the finally
 * blocks put shared data back for later tests.
 */
package com.dorronor.waimai.home

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.dorronor.common.activity.ApplyActivity
import com.dorronor.common.activity.PreOpenActivity
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.utils.HpModuleParser
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.dialog.HuoDongDialog
import com.dorronor.waimai.dialog.RedPacketDialog
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.home.fragment.NewHomeFragment
import com.dorronor.waimai.model.MessageEvent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.liaoinstan.springview.utils.DensityUtil
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.io.File
import java.time.Duration

/** The home page shell from the app's start: consent, location, header, barrage, address, popups, update. */
@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    /**
     * Set by start(); view(), header() and every check on the screen use it, so they fail before
     * start() runs.
     */
    private lateinit var activity: MainActivity
    private lateinit var home: NewHomeFragment

    @Before
    fun setUp() {
        server = Harness.startServer()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Each test starts from this location; some replace it before start().
        AMapLocationClient.setDeviceFix(BEIJING)
    }

    private fun start(consented: Boolean = true) {
        // With consented false the flag is left as it is; the app reads it with a default of true,
        // as the agree test checks.
        if (consented) Hawk.put("showPrivacyProtocol", false)
        activity = Harness.launchMain()
        home = activity.supportFragmentManager.findFragmentByTag("tab0") as NewHomeFragment
    }

    /**
     * requireView throws while the home fragment has no view, so callers use it only after
     * start().
     */
    private fun <T : View> view(id: Int): T = home.requireView().findViewById(id)

    private fun header(): ViewGroup = view(R.id.toolBarLayout)

    /**
     * The header fills only once the home modules are loaded; with no location it stays empty.
     */
    private fun waitLoaded() = Harness.waitUntil { header().childCount > 0 }

    private fun refresh() {
        val srl = view<SmartRefreshLayout>(R.id.srlMain)
        // autoRefresh returns true only if it started a refresh, so the wait below is for that
        // refresh.
        assertTrue(srl.autoRefresh())
        Harness.waitUntil { !srl.isRefreshing }
    }

    /** Runs block while the server's header module has the given change; the header is restored after. */
    private fun withHeader(change: (JsonObject) -> Unit, block: () -> Unit) {
        // Finds the store's header module by its module name; first throws if the store has none.
        val element = server.store.list("index_modules").map { it.asJsonObject }
            .first { it["module"].asString == "header" }["element"].asJsonObject
        // The copy keeps the original content because change edits the element in place.
        val saved = element.deepCopy()
        change(element)
        try {
            block()
        } finally {
            // The keys are copied to a list first, since removing from the live key set while
            // iterating it would fail; refilling the same object restores the server's data even
            // when block throws.
            element.keySet().toList().forEach { element.remove(it) }
            saved.entrySet().forEach { element.add(it.key, it.value) }
        }
    }

    @Test
    fun privacyDialogShowsServerTextAndAgreeLoadsThePage() {
        start(consented = false)
        Harness.waitUntil { ShadowDialog.getLatestDialog() is PrivacyProtocolDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog text is the intro field the server returns for the privacy request.
        assertEquals(server.store.obj("home_privacy")["intro"].asString,
            dialog.findViewById<TextView>(R.id.tvContent).text.toString())

        dialog.findViewById<View>(R.id.tvProtocol).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        // The protocol link is the server base URL plus page/privacy, opened in WebActivity.
        assertEquals(server.url() + "page/privacy", web.getStringExtra("url"))

        dialog.findViewById<View>(R.id.tvAgree).performClick()
        // After agreeing, reading with default true gives false, so the choice was stored.
        assertFalse(Hawk.get("showPrivacyProtocol", true))
        waitLoaded()
    }

    @Test
    fun failedPrivacyRequestShowsDefaultTextAndDisagreeClosesTheApp() {
        Api.BASE_URL = "http://127.0.0.1:9/api" // nothing listens there
        start(consented = false)
        Harness.waitUntil { ShadowDialog.getLatestDialog() is PrivacyProtocolDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // When the privacy request fails, the dialog falls back to the default string resource.
        assertEquals(app.getString(R.string.default_privacy_protocol_content),
            dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<View>(R.id.tvDisagree).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedFixShowsTheBarWhoseReloadLocatesAgain_andPullToRefreshReloads() {
        // A null location makes locating fail.
        AMapLocationClient.setDeviceFix(null)
        start()
        Harness.waitUntil { view<View>(R.id.location_failed).visibility == View.VISIBLE }
        // Without a location no page is loaded, so the header is empty.
        assertEquals(0, header().childCount)

        AMapLocationClient.setDeviceFix(BEIJING)
        view<View>(R.id.tv_reload).performClick()
        waitLoaded()
        assertEquals(View.GONE, view<View>(R.id.location_failed).visibility)
        // Once located in Beijing the app takes city id "1".
        assertEquals("1", Api.CITY_ID)

        // Server changes reach the header only through a refresh.
        withHeader({ it.addProperty("so_title", "搜索新品") }) {
            refresh()
            assertEquals("搜索新品", header().findViewById<TextView>(R.id.tv_search).text.toString())
        }
    }

    @Test
    fun headerStylesAddressLabelSearchBoxAndBackground() {
        start()
        waitLoaded()
        // The page root takes this background color once loaded.
        assertEquals(Color.parseColor("#F2F6F8"), (view<View>(R.id.lyRoot).background as ColorDrawable).color)

        // Each value of the header's default field builds a different view, found here by id.
        val styles = mapOf("short_so" to R.id.rl_search_bar, "long_so" to R.id.rl_search_box,
            "long_so_two" to R.id.fl_background, "have_weather" to R.id.tv_weather)
        for ((style, id) in styles) {
            withHeader({ it.addProperty("default", style) }) {
                refresh()
                // The style name is the failure message, so a missing view names its style.
                assertNotNull(style, header().findViewById(id))
                // With the location permission the label is the nearest place found around the fix.
                Harness.waitUntil { header().findViewById<TextView>(R.id.tv_address).text.toString() == "王府井大街1号" }
            }
        }

        header().findViewById<View>(R.id.rl_search_box).performClick()
        val searchIntent = shadowOf(activity).nextStartedActivity
        // By default the search box opens NewSearchActivity; with so set to mall it opens
        // MallSearchActivity.
        assertEquals(NewSearchActivity::class.java.name, searchIntent.component?.className)
        // The search screen shows its label in its action bar.
        val search = Robolectric.buildActivity(NewSearchActivity::class.java, searchIntent).setup().get()
        assertEquals(app.getString(R.string.title_search), search.supportActionBar!!.title.toString())
        withHeader({ it.addProperty("so", "mall") }) {
            refresh()
            header().findViewById<View>(R.id.rl_search_box).performClick()
            assertEquals(MallSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        }

        // Without the location permission the next refresh shows the manual location label instead
        // of a place name.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        refresh()
        assertEquals(app.getString(R.string.手动定位), header().findViewById<TextView>(R.id.tv_address).text.toString())
    }

    @Test
    fun aFailedPlaceSearchShowsLocating() {
        // Every place search now fails with this code; the finally resets it to 0 so later tests
        // search normally.
        PoiSearch.setFailure(1804)
        try {
            start()
            waitLoaded()
            // Runs the queued main-looper work so the failed search has been handled before the
            // label is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(app.getString(R.string.正在定位), header().findViewById<TextView>(R.id.tv_address).text.toString())
            // The address picker finds no place and says so.
            val picker = Robolectric.buildActivity(ReceivingAddressActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(app.getString(R.string.address_none_found), picker.findViewById<TextView>(R.id.tvAddressHint).text.toString())
        } finally {
            PoiSearch.setFailure(0)
        }
    }

    @Test
    fun recommendedShopPagerStopsWithItsPage_andFourPerRowCategoriesOfFiveTakeTwoRows() {
        start()
        waitLoaded()
        val modules = view<ViewGroup>(R.id.llModule)
        // The old module is the first child of llModule that holds the recommended-shop list.
        val old = (0 until modules.childCount).map { modules.getChildAt(it) }.first { it.findViewById<View>(R.id.rvWaimaiShop) != null }
        val dots = old.findViewById<LinearLayout>(R.id.llDots)
        // Reads each dot's background color, so a page turn on the old pager would show as a
        // changed list.
        val colors = { (0 until dots.childCount).map { (dots.getChildAt(it).background as ColorDrawable).color } }
        val before = colors()
        // After a rebuild the old module's pager no longer moves.
        refresh()
        // Four seconds of looper time pass after the rebuild; the old module's dots must keep
        // their colors.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(before, colors())

        // Five items at four per row need two rows.
        val cate = Gson().fromJson("""{"default":"four","content":[{},{},{},{},{}]}""", HpCategoryBean::class.java)
        val row = app.resources.getDimensionPixelSize(R.dimen.dp_104)
        // The expected height is two rows of dp_104 less 16dp.
        assertEquals(row * 2 - DensityUtil.dip2px(app, 16f), HpModuleParser.parseCategory(modules, cate).layoutParams.height)
    }

    @Test
    fun barrageItemsAppearOneAtATime() {
        start()
        waitLoaded()
        // Barrage titles as the server stores them.
        val titles = server.store.list("home_barrage").map { it.asJsonObject["title"].asString }
        val tvBarrage = view<TextView>(R.id.tvBarrage)
        Harness.waitUntil { tvBarrage.text.isNotEmpty() }
        val first = tvBarrage.text.toString()
        // The shown text starts with one of the titles followed by a space; the text itself is the
        // failure message.
        assertTrue(first, titles.any { first.startsWith("$it ") })
        assertEquals(View.VISIBLE, view<View>(R.id.lyBarrage).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // After five seconds the first item still shows.
        assertEquals(first, tvBarrage.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // After five more seconds the text moves on to another item.
        Harness.waitUntil { tvBarrage.text.toString() != first }
    }

    @Test
    fun pickingAnAddressReloadsThePageForIt() {
        start()
        waitLoaded()
        header().findViewById<View>(R.id.tv_address).performClick()
        val pick = shadowOf(activity).nextStartedActivity
        // Tapping the address opens ReceivingAddressActivity, whose result comes back to the main
        // activity.
        assertEquals(ReceivingAddressActivity::class.java.name, pick.component?.className)

        val picker = Robolectric.buildActivity(ReceivingAddressActivity::class.java, pick).setup().get()
        val list = picker.findViewById<ListView>(R.id.lvAddress)
        Harness.waitUntil { list.adapter.count > 0 }
        // first throws if no place in the list carries that title.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as PoiItem).title == "东方广场" }
        shadowOf(list).performItemClick(position)
        // Clicking a place sets RESULT_OK on the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // Hands the picker's result intent back as the answer to the pick intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Harness.waitUntil { header().findViewById<TextView>(R.id.tv_address)?.text.toString() == "东方广场" }
        assertEquals("东方广场", Api.address)
        // The chosen place also updates the shared Api values; the latitude is compared within
        // 1e-6.
        assertEquals(39.9080, Api.LAT, 1e-6)
    }

    @Test
    fun cityNotOpenOpensPreOpen_whereTheApplicationRefusesAnEmptyField() {
        // A location outside Beijing, which the app does not serve.
        AMapLocationClient.setDeviceFix(AMapLocation(29.6555, 91.1320, "0891", "拉萨市城关区北京中路1号"))
        start()
        // peek leaves the intent in place, so nextStartedActivity below still returns it.
        Harness.waitUntil { shadowOf(activity).peekNextStartedActivity()?.component?.className == PreOpenActivity::class.java.name }
        // An unserved city leaves city id "0".
        assertEquals("0", Api.CITY_ID)
        val preOpen = Robolectric.buildActivity(PreOpenActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The pre-open screen shows the address of the current location.
        assertEquals("拉萨市城关区北京中路1号", preOpen.findViewById<TextView>(R.id.tvLocation).text.toString())

        preOpen.findViewById<View>(R.id.tvSet).performClick()
        val apply = Robolectric.buildActivity(ApplyActivity::class.java, shadowOf(preOpen).nextStartedActivity).setup().get()
        val applies = server.store.list("home_city_applies")
        // The store's application list and its size before the submit.
        val before = applies.size()
        apply.findViewById<EditText>(R.id.etCity).setText("拉萨")
        apply.findViewById<EditText>(R.id.etContact).setText("张三")
        apply.findViewById<View>(R.id.tvSubmit).performClick()
        // With the phone field empty the form is refused with a toast and nothing is sent.
        assertEquals("请将信息输入完整", ShadowToast.getTextOfLatestToast())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-click window
        apply.findViewById<EditText>(R.id.etPhone).setText("13700000000")
        apply.findViewById<View>(R.id.tvSubmit).performClick()
        Harness.waitUntil { ShadowToast.getTextOfLatestToast() == "设置成功" }
        // The complete form adds one entry at the old size, carrying the city name.
        assertEquals(before + 1, applies.size())
        assertEquals("拉萨", applies[before].asJsonObject["city_name"].asString)
    }

    @Test
    fun redPacketThenActivityPopup_afterACityChangeAndAfterALogin() {
        start()
        Harness.waitUntil { ShadowDialog.getLatestDialog() is RedPacketDialog }
        val redPacket = ShadowDialog.getLatestDialog()
        // The red packet dialog comes first, showing two packets.
        assertEquals(2, redPacket.findViewById<LinearLayout>(R.id.llRedPackets).childCount)
        redPacket.findViewById<View>(R.id.tvRedPacketOk).performClick()
        // Confirming the red packet opens the activity popup, which lists two items.
        Harness.waitUntil { ShadowDialog.getLatestDialog() is HuoDongDialog }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvHuodong)
        assertEquals(2, list.adapter!!.itemCount)

        // A login reported while away shows the red packet again when the home tab shows.
        Harness.login()
        EventBus.getDefault().post(MessageEvent("loginSuccess"))
        activity.findViewById<View>(R.id.tvTabMine).performClick()
        activity.findViewById<View>(R.id.tvTabHome).performClick()
        // The identity check requires a new RedPacketDialog, not the one already shown.
        Harness.waitUntil { ShadowDialog.getLatestDialog().let { it is RedPacketDialog && it !== redPacket } }
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        val release = JsonObject().apply {
            addProperty("version_code", 2)
            addProperty("version_name", "2.0.0")
            addProperty("intro", "新版本")
        }
        // A release with version code 2 is added; the finally removes it so later launches see no
        // update.
        server.store.list("home_releases").add(release)
        try {
            start()
            // Without the unknown-sources permission the settings screen opens; the install follows on return.
            Harness.waitUntil { shadowOf(activity).peekNextStartedActivity()?.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }
            val settings = shadowOf(activity).nextStartedActivity
            // In a new task the result would come back at once, before the user could allow it.
            assertEquals(0, settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
            // Returning from settings with RESULT_OK starts the install intent.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
            val install = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The saved file's text must equal its own name, as served for this release, which
            // shows the download landed under filesDir/apk.
            assertEquals("waimai-2.0.0.apk", File(app.filesDir, "apk/waimai-2.0.0.apk").readText())
        } finally {
            server.store.list("home_releases").remove(release)
        }
    }

    companion object {
        /**
         * The default device location from setUp, also restored in the failed-location test.
         */
        private val BEIJING = AMapLocation(39.9042, 116.4074, "010", "北京市东城区东长安街")
    }
}
