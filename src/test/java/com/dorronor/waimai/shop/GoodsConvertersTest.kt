/*
 * Calls the three goods converters directly, with no server. convertProductForMarket turns a
 * shop-detail product into a market goods object; the category name and shop name are passed in.
 * convertCate copies a market category. interceptClickEvent makes one child of a TagFlowLayout
 * unclickable.
 */
package com.dorronor.waimai.shop

import android.view.View
import android.widget.TextView
import com.dorronor.common.model.Data_WaiMai_ShopDetail
import com.dorronor.waimai.fragment.convertCate
import com.dorronor.waimai.fragment.convertProductForMarket
import com.dorronor.waimai.fragment.interceptClickEvent
import com.dorronor.waimai.model.MarketProductsInfoBean
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The goods converters of SuperMarketFragment.kt. */
@RunWith(RobolectricTestRunner::class)
class GoodsConvertersTest {

    @Test
    fun convertersGiveTheirResults() {
        val product = Data_WaiMai_ShopDetail.DetailEntity().apply {
            product_id = "p13"; shop_id = "s1"; title = "芋圆小料"; price = "2"; oldprice = "3"; unit = "份"
            sale_sku = 10; start_selling = 3; is_spec = "0"; cate_id = "c12"; photo = "http://x/p.png"
        }
        val goods = convertProductForMarket(product, "小料", "一点点奶茶")
        // product_id becomes "p13:0", the product id and spec id "0" joined by a colon; name takes
        // the product title, and title takes the category name passed in.
        assertEquals(listOf("p13:0", "p13", "0", "芋圆小料", "小料", "一点点奶茶", "http://x/p.png", "份", "3"),
            listOf(goods.product_id, goods.productId, goods.spec_id, goods.name, goods.title, goods.shop_name,
                goods.logo, goods.unit, goods.oldprice))
        assertEquals(listOf(10, 3), listOf(goods.sale_sku, goods.start_selling))

        val cate = MarketProductsInfoBean().apply { cate_id = "c12"; parent_id = "0"; title = "小料"; shop_id = "s1" }.convertCate()
        assertEquals(listOf("c12", "0", "小料", "s1"), listOf(cate.cate_id, cate.parent_id, cate.title, cate.shop_id))

        val context = RuntimeEnvironment.getApplication()
        val tags = TagFlowLayout(context)
        // Setting the adapter creates the three child tag views that the call below changes.
        tags.adapter = object : TagAdapter<String>(arrayOf("a", "b", "c")) {
            override fun getView(parent: FlowLayout, position: Int, t: String): View = TextView(context).apply { text = t }
        }
        tags.interceptClickEvent(1)
        // Only the child at index 1 stops being clickable.
        assertEquals(listOf(true, false, true), (0 until 3).map { tags.getChildAt(it).isClickable })
    }
}
