/*
 * Checks the payments a web page starts through the JHAPP bridge's appNativePayByCode. Each test
 * opens the pay page through JHRoute, builds the WebActivity it started, and calls the bridge
 * directly. The stub server records each payment request in its web_payments list, and its
 * web_payment_config decides whether the mini program route or a direct payment is used. Direct
 * alipay and wxpay payments come back unpaid, so the page stays put. A wxpay result is then
 * delivered to WXPayEntryActivity, and only an OK code loads the result URL. A balance payment is
 * paid at once.
 */
package com.dorronor.mall.web

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.a
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import testing.Harness

/** A page pays through appNativePayByCode; the server's config picks the mini program or a direct payment. */
@RunWith(RobolectricTestRunner::class)
class WebPaymentTest {
    /**
     * Kept so tests can read and change the stub server's store.
     */
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<WebActivity>
    private val page = "https://example.com/pay"

    @Before
    fun setUp() {
        // Logs in before any screen opens, so the payment requests are made as a logged-in user.
        server = Harness.startServer()
        Harness.login()
    }

    /** Opens the page from an app link; the screen asks the server's payment config as it opens. */
    private fun open() {
        // JHRoute starts the screen on the application, so the intent is read from the
        // application's shadow and the activity is built from it.
        JHRoute.route(page)
        controller = Robolectric.buildActivity(WebActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        // Runs the main-thread work queued while the screen was created, such as handling the
        // payment config answer, before the bridge is used.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Both getters look the view up again on each use, so they are valid only after open has set
     * controller.
     */
    private val web: WebView get() = controller.get().findViewById(R.id.wvWeb)
    private val js: BasicJSInterface get() = shadowOf(web).getJavascriptInterface("JHAPP") as BasicJSInterface
    /**
     * Counts only order 9001's entries; payDirectly compares a before and after count, so earlier
     * entries do not change the result.
     */
    private fun payments() = server.store.list("web_payments").count { it.asJsonObject["order_id"].asString == "9001" }

    /** Asks for a direct payment of order 9001; the payment SDK answers unpaid, so the page stays. */
    private fun payDirectly(code: String) {
        open()
        val before = payments()
        // params.code chooses the payment method; rebackurl is the page that a confirmed payment
        // loads.
        js.appNativePayByCode("""{"api":"client/payment/order","rebackurl":"https://example.com/result","params":{"code":"$code","order_id":"9001"}}""")
        // Waits until the server has recorded this request, one more than before.
        Harness.waitUntil { payments() == before + 1 }
        // Leaves time for the unpaid answer to arrive, then runs what it posted, so the assertion
        // sees its effect, if any.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the ?LANG=cn added when the page opened is there, so the unpaid answer loaded
        // nothing.
        assertEquals(page + "?LANG=cn", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun alipayPaymentIsAnsweredUnpaidAndThePageStays() = payDirectly("alipay")

    /** WeChat hands a payment's result to WXPayEntryActivity; only a paid one loads the result URL. */
    @Test
    fun wechatPaymentLoadsTheResultOnlyWhenWeChatReportsItPaid() {
        // A wxpay payment for order 9001 is started first, so there is a pending payment for the
        // result to settle.
        payDirectly("wxpay")
        // Builds the intent the payment SDK sends back: a PayResp with the given errCode, the
        // message extras, and a checksum made from the content, SDK version 1 and the package. The
        // entry activity must finish itself after handling it.
        val deliver = { errCode: Int ->
            val content = "pay_result"
            val intent = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java)
                .putExtras(Bundle().also { b -> PayResp().apply { this.errCode = errCode }.toBundle(b) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 1, "com.tencent.mm"))
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get().isFinishing)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A cancelled payment leaves the page unchanged.
        deliver(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals(page + "?LANG=cn", shadowOf(web).lastLoadedUrl)
        // Only ERR_OK loads the rebackurl.
        deliver(BaseResp.ErrCode.ERR_OK)
        assertEquals("https://example.com/result", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun balancePaymentIsPaidAtOnceAndLoadsTheResult() {
        open()
        js.appNativePayByCode("""{"api":"client/payment/order","rebackurl":"https://example.com/paid","params":{"code":"money","order_id":"9002"}}""")
        Harness.waitUntil { shadowOf(web).lastLoadedUrl == "https://example.com/paid" }
        // The server takes the order's amount from user 1's money, leaving 4.50.
        assertEquals("4.50", server.store.userById("1")["money"].asString)
    }

    @Test
    fun miniProgramRouteLoadsTheResultOnReturn() {
        // Turns the mini program route on in the server's config object itself; the finally block
        // restores "0" even if the wait times out.
        val config = server.store.obj("web_payment_config")
        config.addProperty("is_open", "1")
        try {
            open()
            // Here rebackurl is given inside params, and the request has card_id 5 and no
            // order_id.
            js.appNativePayByCode("""{"api":"client/payment/order","params":{"code":"wxpay","card_id":"5","rebackurl":"https://example.com/card"}}""")
            Harness.waitUntil {
                // Each poll pauses and resumes the screen to simulate coming back from the mini
                // program, since the result URL is loaded on that return.
                controller.pause().resume()
                shadowOf(web).lastLoadedUrl == "https://example.com/card"
            }
        } finally {
            config.addProperty("is_open", "0")
        }
    }
}
