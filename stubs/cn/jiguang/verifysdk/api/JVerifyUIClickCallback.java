/* Stand-in for JVerification (cn.jiguang.verifysdk, carrier one-key sign-in): a custom view's click callback. */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
