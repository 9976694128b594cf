package com.dorronor.mall.web

import android.os.Looper
import android.webkit.WebView
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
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

/** J24: a page pays through appNativePayByCode; the server's config picks the mini program or a direct payment. */
@RunWith(RobolectricTestRunner::class)
class WebPaymentTest {
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<WebActivity>
    private val page = "https://example.com/pay"

    @Before
    fun setUp() {
        server = Harness.startServer()
        Harness.login()
    }

    /** Opens the page from an app link; the screen asks the server's payment config as it opens. */
    private fun open() {
        JHRoute.route(page)
        controller = Robolectric.buildActivity(WebActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val web: WebView get() = controller.get().findViewById(R.id.wvWeb)
    private val js: BasicJSInterface get() = shadowOf(web).getJavascriptInterface("JHAPP") as BasicJSInterface
    private fun payments() = server.store.list("web_payments").count { it.asJsonObject["order_id"].asString == "9001" }

    @Test
    fun directPaymentIsAnsweredUnpaidAndLoadsTheResultOnlyAfterSuccess() {
        open()
        js.appNativePayByCode("""{"api":"client/payment/order","rebackurl":"https://example.com/result","params":{"code":"alipay","order_id":"9001"}}""")
        Harness.waitUntil { payments() == 1 }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(page + "?LANG=cn", shadowOf(web).lastLoadedUrl)

        EventBus.getDefault().post(RefreshEvent("weixin_pay_success"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://example.com/result", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun balancePaymentIsPaidAtOnceAndLoadsTheResult() {
        open()
        js.appNativePayByCode("""{"api":"client/payment/order","rebackurl":"https://example.com/paid","params":{"code":"money","order_id":"9002"}}""")
        Harness.waitUntil { shadowOf(web).lastLoadedUrl == "https://example.com/paid" }
        assertEquals("4.50", server.store.userById("1")["money"].asString)
    }

    @Test
    fun miniProgramRouteLoadsTheResultOnReturn() {
        val config = server.store.obj("web_payment_config")
        config.addProperty("is_open", "1")
        try {
            open()
            js.appNativePayByCode("""{"api":"client/payment/order","params":{"code":"wxpay","card_id":"5","rebackurl":"https://example.com/card"}}""")
            Harness.waitUntil {
                controller.pause().resume()
                shadowOf(web).lastLoadedUrl == "https://example.com/card"
            }
        } finally {
            config.addProperty("is_open", "0")
        }
    }
}
