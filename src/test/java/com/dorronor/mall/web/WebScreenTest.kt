/*
 * Exercises WebActivity and NewWebFragment the way a page would. Each test opens a link through
 * JHRoute, builds the WebActivity from the intent that routing started, then drives the WebView's
 * shadow: its WebViewClient, its WebChromeClient and the BasicJSInterface registered as JHAPP. The
 * assertions read back what the screen did: the URL and cookie it loaded, the titles and menus it
 * showed, its dialogs and toasts, and the intents it started. setUp starts the stub server and
 * logs in, which supplies the token for the cookie check.
 */
package com.dorronor.mall.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.dorronor.common.activity.ModifyPasswordActivity
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.fragment.LookPhotoDialog
import com.dorronor.waimai.fragment.NewWebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testing.Harness
import java.io.File
import java.io.FileOutputStream

/** The web screen, opened from an app link; the page's calls go through the bridge the page sees as JHAPP. */
@RunWith(RobolectricTestRunner::class)
class WebScreenTest {
    private lateinit var server: StubServer
    private lateinit var token: String
    /**
     * Set by open; the payment-style pause and resume tests rely on it, and here it keeps the
     * built activity reachable.
     */
    private lateinit var controller: ActivityController<WebActivity>

    @Before
    fun setUp() {
        server = Harness.startServer()
        token = Harness.login()
    }

    /** Opens a link the way the app's links do (JHRoute), then the web screen it started. */
    private fun open(link: String): WebActivity {
        // The assertion makes sure routing chose the web screen before the activity is built from
        // its intent.
        JHRoute.route(link)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        controller = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        // Runs the work posted while the screen was created, so the first URL is loaded and the
        // bridge is registered before a test looks.
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /**
     * These extension getters look the view up on every use. fragment assumes the screen's first
     * fragment is the NewWebFragment.
     */
    private val Activity.web: WebView get() = findViewById(R.id.wvWeb)
    private val Activity.js: BasicJSInterface get() = shadowOf(web).getJavascriptInterface("JHAPP") as BasicJSInterface
    private val Activity.fragment: NewWebFragment get() = (this as FragmentActivity).supportFragmentManager.fragments[0] as NewWebFragment

    /**
     * Hands the client a main-frame, non-redirect GET made by a gesture. A true result means the
     * screen handled the URL itself rather than letting the WebView load it.
     */
    private fun override(web: WebView, url: String): Boolean =
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        })

    /**
     * Each call removes the intent it returns; it returns null when no intent is left.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun relativeLinkOpensWithRouteUrlLanguageCookieTitleAndBack() {
        val activity = open("page/notice")
        // A relative link is resolved against the stub server's URL, and LANG=cn is added as a
        // query.
        val url = server.url() + "page/notice?LANG=cn"
        assertEquals(url, shadowOf(activity.web).lastLoadedUrl)
        // The login token must be set as a cookie for the loaded URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("token=$token"))

        shadowOf(activity.web).webChromeClient.onReceivedTitle(activity.web, "公告")
        assertEquals("公告", activity.findViewById<TextView>(R.id.tvTitle).text.toString())

        // Back goes back in the page history while there is one; without history it finishes the
        // screen.
        shadowOf(activity.web).setCanGoBack(true)
        activity.findViewById<View>(R.id.ivBack).performClick()
        assertEquals(1, shadowOf(activity.web).goBackInvocations)
        shadowOf(activity.web).setCanGoBack(false)
        activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageLinksDialOpenOutsideRouteNativelyOrLoad() {
        val activity = open("https://example.com/a")
        val web = activity.web

        // A tel: link is handled by the screen, which asks for confirmation in a dialog showing
        // the number.
        assertTrue(override(web, "tel:10086"))
        val dial = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dial).message.contains("10086"))

        // A link with another app's scheme is handed out as an ACTION_VIEW intent.
        override(web, "weixin://dl/business")
        assertEquals(Intent.ACTION_VIEW, nextStarted()!!.action)

        // The app's own scheme opens the matching native screen.
        override(web, "jhapp://modify_password")
        assertEquals(ModifyPasswordActivity::class.java.name, nextStarted()!!.component!!.className)

        // Links to the opened page's host and to the server's host both load in the WebView
        // itself.
        override(web, "https://example.com/b")
        assertEquals("https://example.com/b", shadowOf(web).lastLoadedUrl)
        override(web, server.url() + "page/b")
        assertEquals(server.url() + "page/b", shadowOf(web).lastLoadedUrl)
        // another host's page gets no JHAPP: it opens outside; nor do http scripts run on https pages
        override(web, "https://elsewhere.org/c")
        assertEquals(Uri.parse("https://elsewhere.org/c"), nextStarted()!!.data)
        assertEquals(server.url() + "page/b", shadowOf(web).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
    }

    @Test
    fun shareFromTheWebPageOfTheHomeScreenKeepsIt() {
        // The share is made from a web fragment added on top of the home screen. The home screen
        // must stay open, and the toast must still confirm the share.
        val main = Harness.launchMain()
        val page = NewWebFragment.newInstance("https://example.com/home")
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val web = page.requireView().findViewById<WebView>(R.id.wvWeb)
        (shadowOf(web).getJavascriptInterface("JHAPP") as BasicJSInterface).appNativeShareWithType("""{"type":"qq","link":"https://example.com/s"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun fileChooserReturnsPickedPhotos() {
        val activity = open("https://example.com/upload")
        var picked: Array<Uri>? = null
        // The chooser is asked with null params; it starts an activity for result, and the picked
        // files reach the callback.
        shadowOf(activity.web).webChromeClient.onShowFileChooser(activity.web, ValueCallback { picked = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val photo = File(activity.cacheDir, "photo.png")
        // Writes a real 4x4 PNG so the file the chooser returns exists.
        FileOutputStream(photo).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(1, picked!!.size)
        // The picked file: URI comes back to the page as a content: URI.
        assertEquals("content", picked!![0].scheme)
    }

    @Test
    fun pageCallsReachTheirNativeActions() {
        val activity = open("https://example.com/mall")
        val js = activity.js

        js.appNativeSetTitle("商城")
        // Each button gives a title, the bridge function it calls, and that function's params as a
        // JSON string inside the JSON.
        js.configRightButton("""[{"title":"分享","function_name":"appNativeShareInfo","params":"{\"title\":\"好物\",\"link\":\"https://example.com/s\"}"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("商城", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        val right = activity.findViewById<TextView>(R.id.tvRightText)
        assertEquals(View.VISIBLE, right.visibility)
        // The right button calls appNativeShareInfo, which opens the share dialog; sharing to
        // WeChat must end in the success toast.
        right.performClick()
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        share.findViewById<View>(R.id.tv_share_wechat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast())

        // With two buttons and a top menu, the header shows the more icon instead of the right
        // text.
        js.configRightButton("""[{"title":"A","function_name":"appNativeReloadWebViewCurrentPage"},{"title":"B","function_name":"appNativeGoBackToNativePage"}]""")
        js.appNativeGetWebTopMenuInfo("""{"title":"菜单","page":"https://example.com/mall","items":[{"title":"刷新","function_name":"appNativeReloadWebViewCurrentPage"}]}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivMore).visibility)
        activity.findViewById<View>(R.id.ivJnMore).performClick()
        val menu = activity.findViewById<View>(R.id.v_menuview)
        assertEquals(View.VISIBLE, menu.visibility)
        menu.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_menu).run {
            // The list is measured and laid out by hand so its first item view exists to click.
            measure(0, 0); layout(0, 0, 1000, 1000)
            getChildAt(0).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Picking a menu item hides the menu and runs the item's function, a single reload here.
        assertEquals(View.GONE, menu.visibility)
        assertEquals(1, shadowOf(activity.web).reloadInvocations)

        js.appNativePushToShopYellowPage("""{"shop_id":"7"}""")
        shadowOf(Looper.getMainLooper()).idle()
        nextStarted()!!.run {
            assertEquals(YellowPageActivity::class.java.name, component!!.className)
            assertEquals("7", getStringExtra("shopId"))
        }
        // true_type 2 opens the bargain goods details screen.
        js.appNativePushToProductDetail("""{"true_type":"2","product_id":"88"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BargainGoodsDetailsActivity::class.java.name, nextStarted()!!.component!!.className)

        // A fixed device location; the page gets it back through appSetJSLocation with latitude
        // first, then longitude.
        AMapLocationClient.setDeviceFix(AMapLocation(30.5, 114.3, "027", ""))
        js.appNativeGetLocation()
        // The location answer arrives asynchronously, so the test waits for the script that
        // carries it.
        Harness.waitUntil { shadowOf(activity.web).lastEvaluatedJavascript?.contains("30.5") == true }
        assertEquals("appSetJSLocation('30.5','114.3')", shadowOf(activity.web).lastEvaluatedJavascript)
    }

    @Test
    fun mallOrderActionsShowPickCodeAndShareBargainWithQrCode() {
        val activity = open("https://example.com/order")
        // show_code opens the pick-code dialog with the code, and order_status 8 shows the
        // can-pick status text.
        activity.js.mallOrderOperation(
            """{"order_function":"show_code","params":{"shop_title":"水果店","number":"2","stock_name":"苹果","pick_end_time":"1700000000","pick_code":"834201","order_status":"8"}}"""
        )
        shadowOf(Looper.getMainLooper()).idle()
        val pick = ShadowDialog.getLatestDialog() as PickCodeDialog
        assertEquals("834201", pick.findViewById<TextView>(R.id.tv_pick_code).text.toString())
        assertEquals(activity.getString(R.string.mall_can_pick), pick.findViewById<TextView>(R.id.tv_pick_status).text.toString())

        // The bargain share card is loaded from the server before it opens, so the test waits for
        // the dialog to appear.
        activity.js.mallOrderOperation("""{"order_function":"share","params":{"from":"cut","log_id":"301"}}""")
        Harness.waitUntil { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        val card = ShadowDialog.getLatestDialog()
        assertEquals("不锈钢保温杯 500ml", card.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        // The card must have a QR code drawable set.
        assertNotNull((card.findViewById<android.widget.ImageView>(com.dida.user.R.id.ivQrCode).drawable))
    }

    @Test
    fun previewedImageShowsFullScreenAndClosesOnTapOrBack() {
        val activity = open("https://example.com/photos")
        activity.js.appNativePreviewImages("""["https://example.com/1.jpg"]""")
        shadowOf(Looper.getMainLooper()).idle()
        // The preview is a LookPhotoDialog added as the child fragment tagged "preview". Both a
        // tap on the photo and back must remove it.
        val photo = activity.fragment.childFragmentManager.findFragmentByTag("preview") as LookPhotoDialog
        assertTrue(photo.dialog!!.isShowing)
        photo.dialog!!.findViewById<View>(R.id.iv_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.fragment.childFragmentManager.findFragmentByTag("preview"))

        activity.js.appNativePreviewImages("""["https://example.com/2.jpg"]""")
        shadowOf(Looper.getMainLooper()).idle()
        val again = activity.fragment.childFragmentManager.findFragmentByTag("preview") as LookPhotoDialog
        again.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.fragment.childFragmentManager.findFragmentByTag("preview"))
    }
}
