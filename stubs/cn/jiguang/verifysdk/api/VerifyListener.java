/* Stand-in for JVerification (cn.jiguang.verifysdk, carrier one-key sign-in): the result callback. */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
