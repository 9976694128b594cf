package com.dorronor.common.model;

/** The server's payment order: the WeChat pay request fields, or the Alipay order string. */
public class Data_WaiMai_PayOrder {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
    public String orderinfo;
}
