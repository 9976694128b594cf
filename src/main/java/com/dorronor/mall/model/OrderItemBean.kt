package com.dorronor.mall.model

/** One of the user's orders (mall/order/orderlist). */
class OrderItemBean {
    var order_id: String? = null
    var title: String? = null
    var amount: String? = null
    var status_label: String? = null
    var dateline: String? = null
}
