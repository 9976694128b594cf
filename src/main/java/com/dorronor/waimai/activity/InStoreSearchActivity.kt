package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** The search within a shop. */
class InStoreSearchActivity : AppCompatActivity() {
    companion object {
        /** Posted as a MessageEvent when the cart's goods change. */
        const val REFRESH_GOODS = "InStoreSearchActivity.refreshGoods"
    }
}
