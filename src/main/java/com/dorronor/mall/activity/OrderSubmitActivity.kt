/*
 * Holds the extra keys of the submit screen and buildIntent, which packs the product id, its stock
 * ids, the count, the shop-cart marker and the is-more value into one intent.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The mall order's confirm-and-submit screen. */
class OrderSubmitActivity : AppCompatActivity() {
    companion object {
        const val PRODUCT_ID = "product_id"
        const val STOCK_IDS = "stock_ids"
        const val NUMBER = "number"
        const val IS_SHOP_CART = "is_shop_cart"
        const val IS_MORE = "is_more"

        /**
         * number and isMore go in as Int extras and isShopCart as a String, so each must be read
         * back with the matching getter.
         */
        fun buildIntent(context: Context, productId: String?, stockIds: String?, number: Int, isShopCart: String?, isMore: Int): Intent =
            Intent(context, OrderSubmitActivity::class.java)
                .putExtra(PRODUCT_ID, productId).putExtra(STOCK_IDS, stockIds).putExtra(NUMBER, number)
                .putExtra(IS_SHOP_CART, isShopCart).putExtra(IS_MORE, isMore)
    }
}
