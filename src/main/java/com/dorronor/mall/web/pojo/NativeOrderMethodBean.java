/*
 * A mall order action decoded by Gson from the page's JSON, with field names matching the JSON
 * keys. Every value, amounts and counts included, arrives as a string.
 */
package com.dorronor.mall.web.pojo;

/** A mall order action from the page: order_function "pay", "show_code", "share" or "confirm". */
public class NativeOrderMethodBean {
    public String order_function;
    /**
     * Set by the initializer when the JSON has no params key; an explicit JSON null still leaves
     * it null.
     */
    public Params params = new Params();

    public static class Params {
        public String order_id;
        public String order_amount;
        public String order_create_time;
        public String order_end_time;
        public String order_status;
        public String shop_title;
        public String stock_name;
        public String stock_id;
        public String product_id;
        public String number;
        public String solebuy;
        public String pick_code;
        public String pick_end_time;
        public String from;
        public String log_id;
    }
}
