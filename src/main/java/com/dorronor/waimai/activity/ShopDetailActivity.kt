package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** A shop's detail page. */
class ShopDetailActivity : AppCompatActivity() {
    companion object {
        /** Posted as a MessageEvent when the cart's goods change. */
        const val REFRESH_COMMODITY = "ShopDetailActivity.refreshCommodity"
    }
}
