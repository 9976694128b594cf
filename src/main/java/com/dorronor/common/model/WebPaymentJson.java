package com.dorronor.common.model;

import java.util.HashMap;
import java.util.Map;

/** A payment the page asks for: the route (api) and its parameters, which include the payment "code". */
public class WebPaymentJson {
    public String api;
    public Map<String, String> params = new HashMap<>();
    public String rebackurl;
    public String code;
}
