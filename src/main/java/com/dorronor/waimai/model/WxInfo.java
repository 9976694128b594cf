package com.dorronor.waimai.model;

/** client/payment/url_wxapp: the mini program and the path that pays. */
public class WxInfo {
    public String wxapp_id;
    public String path;
}
