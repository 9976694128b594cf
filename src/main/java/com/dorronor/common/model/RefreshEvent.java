package com.dorronor.common.model;

/** EventBus event; "weixin_pay_success" tells that a WeChat payment went through. */
public class RefreshEvent {
    private final String mMsg;

    public RefreshEvent(String msg) {
        mMsg = msg;
    }

    public String getmMsg() {
        return mMsg;
    }
}
