package com.dorronor.waimai.model;

import java.io.Serializable;

/** Who a cart entry is ordered for; a new bean ("" id) is the user. */
public class OrderingPersonBean implements Serializable {
    private String orderingPersonId = "";

    public String getOrderingPersonId() {
        return orderingPersonId;
    }
}
