/*
 * Declares only the intent that starts this detail screen. buildIntent puts the product id under
 * PRODUCT_ID, and a null id is stored as null.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The bargain product's detail screen. */
class BargainGoodsDetailsActivity : AppCompatActivity() {
    companion object {
        const val PRODUCT_ID = "product_id"

        fun buildIntent(context: Context, productId: String?): Intent =
            Intent(context, BargainGoodsDetailsActivity::class.java).putExtra(PRODUCT_ID, productId)
    }
}
