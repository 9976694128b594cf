package com.dorronor.waimai.model;

/** client/payment/get_yl_set: is_open "1" sends WeChat payments through the mini program. */
public class PaymentConfig {
    public String is_open;
}
