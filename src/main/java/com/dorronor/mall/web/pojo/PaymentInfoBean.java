package com.dorronor.mall.web.pojo;

/** An order the page asks the app to pay; rebackurl is loaded after the payment. */
public class PaymentInfoBean {
    public String amount;
    public String order_id;
    public String rebackurl;
}
