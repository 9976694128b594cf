/*
 * Stand-in for JVerification (cn.jiguang.verifysdk, carrier one-key sign-in). No carrier service is
 * reachable from this host, so the SDK reports itself not initialised and verification unavailable,
 * and a sign-in request fails with the SDK's "get token failed" code.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;

public final class JVerificationInterface {
    /** The SDK's code for a sign-in that got no token. */
    public static final int CODE_LOGIN_FAILED = 6001;

    private JVerificationInterface() {
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        listener.onResult(CODE_LOGIN_FAILED, "one-key sign-in is not available", "");
    }
}
