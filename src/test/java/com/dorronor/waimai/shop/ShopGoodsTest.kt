/*
 * Drives the shop screen, its cart buttons and the spec picker, using the stub server's shop data
 * and a location fix in Beijing. Every activity is built through start, which records its
 * controller so that tearDown can close them all in reverse order. Clicks start activities that
 * Robolectric only records, so each test reads the intent from the starting activity's shadow and
 * builds the next screen from it. Rows are fetched again after every click through row, which
 * first runs the looper so that the RecyclerView has bound its holders.
 */
package com.dorronor.waimai.shop

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.GuigeDialogActivity
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.adapter.ShopRecommendAdapter
import com.dorronor.waimai.model.Goods
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testing.Harness
import java.time.Duration

/** A shop's goods and the cart, and the spec picker, against the stub server's shop data. */
@RunWith(RobolectricTestRunner::class)
class ShopGoodsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * This keeps every controller that start built, so that tearDown can close them all.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // This starts the server, marks the privacy terms as agreed, grants fine location and sets
        // a device fix in Beijing.
        Harness.startInBeijing()
    }

    @After
    fun tearDown() {
        // Reversed order closes the last screen opened, such as a spec picker over a shop over
        // MainActivity, first.
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /**
     * This advances the main looper's clock by 50 ms and runs the tasks that fall due, including
     * posted layout passes.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * This is a depth-first search that checks the root before its children and returns the first
     * view with the id, or null; the cast to T is not checked.
     */
    private fun <T : View> find(root: View, id: Int): T? {
        if (root.id == id) @Suppress("UNCHECKED_CAST") return root as T
        if (root is ViewGroup) for (i in 0 until root.childCount) find<T>(root.getChildAt(i), id)?.let { return it }
        return null
    }

    /** Opens the shop with this product first, as the web page does, and waits for its goods. */
    private fun openShop(shopId: String, productId: String): ShopActivity {
        val shop = start(ShopActivity::class.java, ShopActivity.buildSelectProductIntent(app, shopId, productId))
        Harness.waitUntil { shop.findViewById<RecyclerView>(R.id.rv_goods).adapter!!.itemCount > 0 }
        layout()
        return shop
    }

    private fun row(shop: ShopActivity, position: Int): View {
        // findViewHolderForAdapterPosition gives null until a layout pass has bound the row, and
        // the !! would then fail.
        layout()
        return shop.findViewById<RecyclerView>(R.id.rv_goods).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun visible(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Searching from the decor view reaches the activity's whole window, not only its content
     * view.
     */
    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    private fun visible(activity: Activity, id: Int) = visible(activity.window.decorView, id)

    @Test
    fun discountGoodsOpenTheShopWhereGoodsGoInTheCart() {
        val intent = Harness.launcherIntent()
        val main = start(MainActivity::class.java, intent)
        // find is used here, and the test waits until the discount list exists somewhere under
        // MainActivity's window.
        Harness.waitUntil { find<View>(main.window.decorView, R.id.rvDisCountGoods) != null }
        layout()
        val discount = find<RecyclerView>(main.window.decorView, R.id.rvDisCountGoods)!!
        discount.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val shopIntent = shadowOf(main).nextStartedActivity
        assertEquals(ShopActivity::class.java.name, shopIntent.component!!.className)

        val shop = start(ShopActivity::class.java, shopIntent)
        // The shop shows four goods.
        Harness.waitUntil { shop.findViewById<RecyclerView>(R.id.rv_goods).adapter!!.itemCount == 4 }
        assertEquals("一点点奶茶", text(shop, R.id.tv_shop_title))
        // The discounted product comes first; it has 2 in stock.
        assertEquals("珍珠奶茶", text(row(shop, 0), R.id.tv_name))
        row(shop, 0).findViewById<View>(R.id.tv_add).performClick()
        // Two adds reach the stock of 2, so the third add below is refused with a toast and the
        // count stays the same.
        row(shop, 0).findViewById<View>(R.id.tv_add).performClick()
        assertEquals("2", text(row(shop, 0), R.id.tv_count))
        row(shop, 0).findViewById<View>(R.id.tv_add).performClick()
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        assertEquals("2", text(row(shop, 0), R.id.tv_count))
        // The home page's cart badge follows.
        Harness.waitUntil { text(main, R.id.tv_commodity_count) == "2" }
        row(shop, 0).findViewById<View>(R.id.tv_minus).performClick()
        assertEquals("1", text(row(shop, 0), R.id.tv_count))
        Harness.waitUntil { text(main, R.id.tv_commodity_count) == "1" }
    }

    @Test
    fun startSaleAmountAndSoldOut() {
        val shop = openShop("s1", "p13")
        // 芋圆小料 sells from 3: one button adds 3, and below 3 the line goes.
        var goods = row(shop, 0)
        assertEquals("3份起售", text(goods, R.id.tv_start_sale_btn))
        // Until the start amount is in the cart, the start-sale button takes the place of the
        // minus, count and plus buttons.
        assertTrue(visible(goods, R.id.tv_start_sale_btn) && !visible(goods, R.id.ll_btn_container))
        goods.findViewById<View>(R.id.tv_start_sale_btn).performClick()
        goods = row(shop, 0)
        assertEquals("3", text(goods, R.id.tv_count))
        assertTrue(!visible(goods, R.id.tv_start_sale_btn) && visible(goods, R.id.ll_btn_container))
        goods.findViewById<View>(R.id.tv_minus).performClick()
        // The cart is keyed by shop id and "product:spec"; one minus from 3 drops below the start
        // amount, so the count goes to 0 and not to 2.
        assertEquals(0, SaveCommodityUtils.getGoodsNum("s1", "p13:0"))
        assertTrue(visible(row(shop, 0), R.id.tv_start_sale_btn))
        // 椰果 has no stock.
        val goodsList = shop.findViewById<RecyclerView>(R.id.rv_goods)
        // The sold-out product is found by name because the test does not fix its position.
        val position = (goodsList.adapter as ShopRecommendAdapter).data.indexOfFirst { it.name == "椰果" }
        goodsList.scrollToPosition(position)
        // row runs a layout pass first, so the scrolled-to row is bound before it is read.
        val soldOut = row(shop, position)
        assertTrue(visible(soldOut, R.id.tv_sold_out) && !visible(soldOut, R.id.tv_add))
    }

    @Test
    fun specPickerFollowsTheChosenSpecAndAttributes() {
        val shop = openShop("s1", "p11")
        row(shop, 0).findViewById<View>(R.id.tv_guige).performClick()
        val intent = shadowOf(shop).nextStartedActivity
        val dialog = start(GuigeDialogActivity::class.java, intent)
        assertEquals("招牌奶茶", text(dialog, R.id.mTvGoodsName))
        // The sales figure arrives asynchronously; the like count and description are read once it
        // has shown.
        Harness.waitUntil { text(dialog, R.id.mTvSales) == "已售320" }
        assertEquals("赞58", text(dialog, R.id.mTvZan))
        assertEquals("鲜奶与红茶现煮，口感醇厚。", text(dialog, R.id.tv_goodsInfo))
        layout()
        // The summary lists the chosen spec and then each attribute value, separated by slashes.
        assertEquals("已选：中杯/全糖/冰", text(dialog, R.id.mTvChecked))
        assertEquals("12", text(dialog, R.id.mTvPrice))
        // The first spec carries an old price, so the old-price view shows.
        assertTrue(visible(dialog, R.id.mTvOriginPrice))

        dialog.findViewById<View>(R.id.tvAdd).performClick()
        assertEquals("1", text(dialog, R.id.tv_comm_count))
        // Another spec: its price, no old price, its own count.
        dialog.findViewById<TagFlowLayout>(R.id.tfl_spec).getChildAt(1).performClick()
        assertEquals("15", text(dialog, R.id.mTvPrice))
        assertTrue(!visible(dialog, R.id.mTvOriginPrice))
        // The count belongs to each spec, so the new spec starts at 0.
        assertEquals("0", text(dialog, R.id.tv_comm_count))
        // Another attribute value makes another cart line.
        val sugar = dialog.findViewById<RecyclerView>(R.id.rv_attr).findViewHolderForAdapterPosition(0)!!.itemView
        (sugar.findViewById<TagFlowLayout>(R.id.tfl_attr)).getChildAt(1).performClick()
        assertEquals("已选：大杯/半糖/冰", text(dialog, R.id.mTvChecked))
        // "Selected" adds one and closes; the shop shows both specs' count.
        dialog.findViewById<View>(R.id.tvSelected).performClick()
        assertTrue(dialog.isFinishing)
        // The new cart line is keyed "p11:2" with the name 招牌奶茶(大杯)+半糖+冰.
        assertEquals(1, SaveCommodityUtils.getCommodityCount("p11:2", "招牌奶茶(大杯)+半糖+冰", ""))
        // The shop row adds up its spec lines: 1 for 中杯 plus 1 for 大杯 with 半糖 gives 2.
        assertEquals("2", text(row(shop, 0), R.id.tv_guige_num))
        // Specs sent with goods not flagged as spec goods are not offered.
        row(shop, 0).findViewById<View>(R.id.tv_guige).performClick()
        val plain = shadowOf(shop).nextStartedActivity
        (plain.getSerializableExtra(GuigeDialogActivity.GOODS_ITEM) as Goods).apply { is_spec = "0"; productsEntity.is_spec = "0" }
        assertTrue(!visible(start(GuigeDialogActivity::class.java, plain), R.id.ll_spec))
    }

    @Test
    fun specPickerKeepsToTheStockAndTheStartSaleAmount() {
        val shop = openShop("s2", "p22")
        row(shop, 0).findViewById<View>(R.id.tv_guige).performClick()
        val intent = shadowOf(shop).nextStartedActivity
        // 单人桶 without an old price shows none.
        (intent.getSerializableExtra(GuigeDialogActivity.GOODS_ITEM) as Goods).productsEntity.specs[0].oldprice = ""
        val dialog = start(GuigeDialogActivity::class.java, intent)
        assertTrue(!visible(dialog, R.id.mTvOriginPrice))
        // 双人桶: 3 in stock, sold from 2.
        dialog.findViewById<TagFlowLayout>(R.id.tfl_spec).getChildAt(1).performClick()
        // The start amount of 2 shows both in the label and on the select button.
        assertEquals("2桶起售", text(dialog, R.id.mTvStartSales))
        assertEquals("2桶起售", text(dialog, R.id.tvSelected))
        // 单人桶 is sold from one: the button reads "选好了" again.
        dialog.findViewById<TagFlowLayout>(R.id.tfl_spec).getChildAt(0).performClick()
        assertEquals("选好了", text(dialog, R.id.tvSelected))
        dialog.findViewById<TagFlowLayout>(R.id.tfl_spec).getChildAt(1).performClick()
        // For a spec with a start amount and none in the cart, the add-to-cart button takes the
        // place of the minus and plus buttons.
        assertTrue(visible(dialog, R.id.addShopCart) && !visible(dialog, R.id.ll_opt_btn))
        dialog.findViewById<View>(R.id.addShopCart).performClick()
        // The first add puts in the start amount of 2 at once.
        assertEquals("2", text(dialog, R.id.tv_comm_count))
        assertEquals("选好了", text(dialog, R.id.tvSelected))
        assertTrue(!visible(dialog, R.id.addShopCart) && visible(dialog, R.id.ll_opt_btn))
        dialog.findViewById<View>(R.id.tvAdd).performClick()
        // 2 becomes 3, which is the stock, so the next add is refused with a toast and the count
        // stays at 3.
        dialog.findViewById<View>(R.id.tvAdd).performClick()
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        assertEquals("3", text(dialog, R.id.tv_comm_count))
        dialog.findViewById<View>(R.id.tvMinus).performClick()
        // 3 becomes 2, and the next minus goes below the start amount of 2, so the count drops to
        // 0 and the add-to-cart button shows again.
        dialog.findViewById<View>(R.id.tvMinus).performClick()
        assertEquals("0", text(dialog, R.id.tv_comm_count))
        assertTrue(visible(dialog, R.id.addShopCart))
    }
}
