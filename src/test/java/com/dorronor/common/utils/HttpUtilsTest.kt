/*
 * Checks HttpUtils against a stub server that has two routes. The test/echo route sends back the
 * request's route, form fields and token, so the first test can assert what
 * postUrlWithBaseResponse sent. The test/refuse route throws an ApiError, so the second test can
 * follow a server error through both the callback path and the Rx path. Answers arrive
 * asynchronously, so each test stores them in local vars from its callbacks and polls with
 * Harness.waitUntil before asserting.
 */
package com.dorronor.common.utils

import com.dorronor.waimai.utils.GsonConvertForRx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testing.Harness

@RunWith(RobolectricTestRunner::class)
class HttpUtilsTest {
    /**
     * Mirrors the map the echo route returns, one field per key with the same spelling (city_id
     * keeps its underscore), so the parsed answer fills every field.
     */
    class Echo {
        var api: String? = null
        var a: String? = null
        var token: String? = null
        var lng: String? = null
        var city_id: String? = null
        var lang: String? = null
    }

    @Before
    fun setUp() {
        val server = Harness.startServer()
        // Answers with what the server received: req.api is the route, a comes from the JSON body,
        // and lng, city_id and lang come from the form fields.
        server.route("test/echo") { req ->
            mapOf("api" to req.api, "a" to req.str("a"), "token" to req.token, "lng" to req.form["lng"],
                "city_id" to req.form["city_id"], "lang" to req.form["lang"])
        }
        // Every call to this route fails with code 7 and the message "refused"; the second test
        // checks the message as a toast and the code in the Rx exception.
        server.route("test/refuse") { throw StubServer.ApiError(7, "refused") }
    }

    @Test
    fun sendsRouteJsonTokenAndLocationAndParsesTheAnswer() {
        val token = Harness.login()
        // These are process-wide values that the request reads. The test expects them back as the
        // strings "116.5" and "3" in lng and city_id.
        Api.LON = 116.5
        Api.CITY_ID = "3"
        var echo: BaseResponse<Echo>? = null
        HttpUtils.postUrlWithBaseResponse(null, "test/echo", """{"a":"b"}""", false,
            object : OnRequestSuccess<BaseResponse<Echo>>() {
                override fun onSuccess(url: String?, data: BaseResponse<Echo>?) {
                    echo = data
                }
            })
        Harness.waitUntil { echo != null }
        val data = echo!!.data
        // lang is never set in this test, so "cn" must be added by the request itself; the token
        // must equal the one login returned.
        assertEquals(listOf("test/echo", "b", token, "116.5", "3", "cn"),
            listOf(data.api, data.a, data.token, data.lng, data.city_id, data.lang))
    }

    @Test
    fun serverErrorGoesToFailureWithItsMessage() {
        var failure: Exception? = null
        var succeeded = false
        HttpUtils.postUrlWithBaseResponse(null, "test/refuse", "", false,
            object : OnRequestSuccess<BaseResponse<Echo>>() {
                override fun onSuccess(url: String?, data: BaseResponse<Echo>?) {
                    succeeded = true
                }

                override fun onFailure(e: Exception?) {
                    failure = e
                }
            })
        Harness.waitUntil { failure != null }
        // A server error must reach onFailure as a ServerErrorException and must never call
        // onSuccess.
        assertTrue(!succeeded && failure is GsonConvertForRx.ServerErrorException)
        // The callback path also shows the server's message as a toast.
        assertEquals("refused", ShadowToast.getTextOfLatestToast())

        // The Rx path turns the same answer into a ServerErrorException carrying the code.
        var error: Throwable? = null
        var value: BaseResponse<Echo>? = null
        HttpUtils.postWithObserver("test/refuse", "")
            .map(object : GsonConvertForRx<BaseResponse<Echo>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ value = it }, { error = it })
        Harness.waitUntil { error != null }
        assertNull(value)
        // The Rx path keeps the server's numeric code from the ApiError in the exception's error
        // field.
        assertEquals(7, (error as GsonConvertForRx.ServerErrorException).error)
    }
}
