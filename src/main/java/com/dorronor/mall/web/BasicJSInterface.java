/*
 * Pages call the annotated methods on a background thread of the WebView, and each one hands its
 * own name and the page's string to NativeInvokeMethod. That method posts the work to the main
 * thread. There, find looks up the WebInterface method with the same name by reflection, its
 * declared parameter type decides how the string becomes an argument, and the method is invoked on
 * the wrapped webInterface. Any failure along the way is logged, and the page is told nothing.
 * jsGobackBeforePage and appSetJSLocation work the other way, from native code into a given
 * WebView.
 */
package com.dorronor.mall.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * The bridge a page reaches as window.JHAPP: each WebInterface method takes the page's JSON (a plain
 * string for String parameters) and runs on the main thread.
 */
public class BasicJSInterface {
    private static final String TAG = "BasicJSInterface";
    /**
     * Receives every reflected call. find looks methods up on the WebInterface type, so public
     * methods that exist only on this object's class are never reached.
     */
    private final WebInterface webInterface;
    /**
     * Bound to the main looper, so posted calls run on the UI thread rather than on the WebView
     * thread where bridge calls arrive.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BasicJSInterface(WebInterface webInterface) {
        this.webInterface = webInterface;
    }

    @JavascriptInterface
    public void appNativeGetWebTopMenuInfo(String json) {
        NativeInvokeMethod("appNativeGetWebTopMenuInfo", json);
    }

    @JavascriptInterface
    public void configRightButton(String json) {
        NativeInvokeMethod("configRightButton", json);
    }

    @JavascriptInterface
    public void appNativeShareWithType(String json) {
        NativeInvokeMethod("appNativeShareWithType", json);
    }

    @JavascriptInterface
    public void appNativeShareInfo(String json) {
        NativeInvokeMethod("appNativeShareInfo", json);
    }

    @JavascriptInterface
    public void appNativePayOrderWithInfo(String json) {
        NativeInvokeMethod("appNativePayOrderWithInfo", json);
    }

    @JavascriptInterface
    public void appNativeGoBackToNativePage() {
        // The null is never read: getMethodParamType returns null for a method without parameters,
        // and invokeMethod then calls it with no arguments.
        NativeInvokeMethod("appNativeGoBackToNativePage", null);
    }

    @JavascriptInterface
    public void appNativeGoBackToHomePage() {
        NativeInvokeMethod("appNativeGoBackToHomePage", null);
    }

    @JavascriptInterface
    public void appNativeReloadWebViewCurrentPage() {
        NativeInvokeMethod("appNativeReloadWebViewCurrentPage", null);
    }

    @JavascriptInterface
    public void appNativeLoadLinkUrl(String url) {
        NativeInvokeMethod("appNativeLoadLinkUrl", url);
    }

    @JavascriptInterface
    public void appNativeGetLocation() {
        NativeInvokeMethod("appNativeGetLocation", null);
    }

    @JavascriptInterface
    public void appNativePayByCode(String json) {
        NativeInvokeMethod("appNativePayByCode", json);
    }

    @JavascriptInterface
    public void appNativePushToShopYellowPage(String json) {
        NativeInvokeMethod("appNativePushToShopYellowPage", json);
    }

    @JavascriptInterface
    public void appNativePushToShopHomePage(String json) {
        NativeInvokeMethod("appNativePushToShopHomePage", json);
    }

    @JavascriptInterface
    public void appNativePushToShopDetail(String json) {
        NativeInvokeMethod("appNativePushToShopDetail", json);
    }

    @JavascriptInterface
    public void appNativePreviewImages(String json) {
        NativeInvokeMethod("appNativePreviewImages", json);
    }

    @JavascriptInterface
    public void appNativePushToProductDetail(String json) {
        NativeInvokeMethod("appNativePushToProductDetail", json);
    }

    @JavascriptInterface
    public void appNativeLoginApp() {
        NativeInvokeMethod("appNativeLoginApp", null);
    }

    @JavascriptInterface
    public void appNativeSetTitle(String title) {
        NativeInvokeMethod("appNativeSetTitle", title);
    }

    @JavascriptInterface
    public void mallOrderOperation(String json) {
        NativeInvokeMethod("mallOrderOperation", json);
    }

    /** Calls the WebInterface method by name with its JSON parameter, on the main thread. */
    @JavascriptInterface
    public void NativeInvokeMethod(final String functionName, final String params) {
        // Posting returns at once, so the page does not wait for the native action, and calls run
        // in the order they were posted.
        handler.post(() -> {
            try {
                Type type = getMethodParamType(functionName);
                Object param = null;
                // String parameters, such as a title or a URL, get the page's text unchanged,
                // without JSON parsing.
                if (type == String.class) {
                    param = params;
                } else if (type != null) {
                    // The generic type is kept. For configRightButton it is
                    // List<RightButtonConfigBean>, so Gson builds a list of beans rather than a
                    // list of maps.
                    param = new Gson().fromJson(params, type);
                }
                // A name with no matching method also reaches here with a null param; invokeMethod
                // then throws NoSuchMethodException.
                invokeMethod(functionName, param);
            } catch (Exception e) {
                // Covers unknown names, malformed JSON, and exceptions thrown by the action
                // itself, which arrive wrapped in InvocationTargetException.
                Log.e(TAG, "cannot call " + functionName, e);
            }
        });
    }

    /** The parameter type of the WebInterface method, or null when it takes none or does not exist. */
    public Type getMethodParamType(String functionName) {
        Method method = find(functionName);
        // Only the first parameter is looked at; each WebInterface method takes at most one.
        return method == null || method.getParameterTypes().length == 0 ? null : method.getGenericParameterTypes()[0];
    }

    public void invokeMethod(String functionName, Object param)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = find(functionName);
        if (method == null) throw new NoSuchMethodException(functionName);
        // Zero-parameter methods are called without arguments whatever param holds, so data sent
        // to them by the page is dropped.
        if (method.getParameterTypes().length == 0) {
            method.invoke(webInterface);
        } else {
            method.invoke(webInterface, param);
        }
    }

    /** Goes back one page in the web view's history. */
    public void jsGobackBeforePage(WebView webView) {
        webView.goBack();
    }

    /** Hands the location to the page's appSetJSLocation(lat, lng). */
    public void appSetJSLocation(WebView webView, String lat, String lng) {
        // Like other WebView calls, this belongs on the main thread. The null callback drops
        // whatever the page's function returns.
        webView.evaluateJavascript("appSetJSLocation('" + lat + "','" + lng + "')", null);
    }

    /**
     * Matches on the name alone and returns the first match; WebInterface declares no overloads,
     * so each name leads to one method. Both callers run this lookup, so each bridge call scans
     * the interface twice.
     */
    private static Method find(String functionName) {
        for (Method method : WebInterface.class.getMethods()) {
            if (method.getName().equals(functionName)) return method;
        }
        return null;
    }
}
