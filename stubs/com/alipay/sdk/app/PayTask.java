/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), a billing service this host cannot reach: every
 * payment answers unpaid, resultStatus "6001" (the user left the payment).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Real SDK: blocks until the user finishes; call it off the main thread. "9000" is paid. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "unpaid");
        result.put("result", "");
        return result;
    }
}
