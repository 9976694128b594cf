/*
 * Shows one shop's goods in a horizontal list. onCreate builds the adapter for the ordering person
 * taken from the intent, then loads the shop detail. Its items are turned into market goods
 * carrying their category title, with the requested product moved first. Counts change through the
 * adapter's own events or a REFRESH_COMMODITY MessageEvent. Both redraw the list and post
 * REFRESH_SHOPITEM to the home page. The activity stays registered on EventBus from onCreate to
 * onDestroy.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.Data_WaiMai_ShopDetail
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.ShopRecommendAdapter
import com.dorronor.waimai.adapter.ShopRecommendAdapter.RecommendEvent
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.fragment.convertProductForMarket
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import kotlinx.android.synthetic.main.activity_shop.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.io.Serializable

/**
 * A shop's goods (client/waimai/shop/detail) for one ordering person: plain goods are added and
 * removed in the cart here, goods with specs open the spec picker.
 */
class ShopActivity : AppCompatActivity() {

    companion object {
        /** Posted as a MessageEvent when the cart's goods change. */
        const val REFRESH_COMMODITY = "ShopActivity.refreshCommodity"
        /**
         * Also the key of the request's JSON body in loadGoods.
         */
        private const val SHOP_ID = "shop_id"
        private const val PRODUCT_ID = "product_id"
        private const val ORDERING_PERSON = "orderingPerson"

        /** The shop, with this product (if any) shown first. */
        @JvmStatic
        fun buildSelectProductIntent(context: Context?, shopId: String?, productId: String?): Intent =
            Intent(context, ShopActivity::class.java).putExtra(SHOP_ID, shopId).putExtra(PRODUCT_ID, productId)

        /** The shop, ordering for this person. */
        @JvmStatic
        fun buildMultiPersonOrderingIntent(context: Context?, shopId: String?, orderingPerson: OrderingPersonBean): Intent =
            Intent(context, ShopActivity::class.java).putExtra(SHOP_ID, shopId)
                .putExtra(ORDERING_PERSON, orderingPerson as Serializable)
    }

    private lateinit var adapter: ShopRecommendAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        // A missing or other-typed extra falls back to a new OrderingPersonBean, so the adapter
        // always has a person, as when opened through buildSelectProductIntent.
        val person = intent.getSerializableExtra(ORDERING_PERSON) as? OrderingPersonBean ?: OrderingPersonBean()
        adapter = ShopRecommendAdapter(this, person)
        // Goods with specs open the picker for the same person, and count changes redraw at once.
        // Other event types are ignored.
        adapter.setOnItemEventListener { _, goods, event ->
            when (event.type) {
                RecommendEvent.EVENT_SPECIFICATION -> startActivity(GuigeDialogActivity.buildIntent(this, goods, person))
                RecommendEvent.EVENT_COUNT_MODIFY -> refreshCounts()
            }
        }
        rv_goods.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_goods.adapter = adapter
        // Registered only after the adapter is assigned, because onMessageEvent reaches it through
        // refreshCounts.
        EventBus.getDefault().register(this)
        loadGoods()
    }

    private fun loadGoods() {
        // A missing shop id is not sent: JSONObject.put with a null value removes the key, so the
        // body becomes {}.
        val json = JSONObject().put(SHOP_ID, intent.getStringExtra(SHOP_ID)).toString()
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/shop/detail", json, true,
            object : OnRequestSuccess<BaseResponse<Data_WaiMai_ShopDetail>>() {
                override fun onSuccess(url: String?, data: BaseResponse<Data_WaiMai_ShopDetail>) {
                    val shop = data.data
                    tv_shop_title.text = shop.title
                    // Maps each category id to its title; with duplicate ids the later title wins,
                    // and an item whose category is missing gets an empty title.
                    val cateTitles = shop.cates.associate { it.cate_id to it.title }
                    val selected = intent.getStringExtra(PRODUCT_ID)
                    // sortedByDescending on a Boolean puts true first and is stable. For example,
                    // items A, B, C with B selected become B, A, C.
                    adapter.addData(shop.items
                        .map { convertProductForMarket(it, cateTitles[it.cate_id] ?: "", shop.title) }
                        .sortedByDescending { it.productId == selected })
                }
            })
    }

    /** Redraws the goods' counts and tells the home page's cart badge. */
    private fun refreshCounts() {
        adapter.notifyDataSetChanged()
        EventBus.getDefault().post(MessageEvent(WaiMai_HomeFragment.REFRESH_SHOPITEM))
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread. Because refreshCounts
     * touches views, REFRESH_COMMODITY must be posted from the main thread.
     */
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // refreshCounts posts REFRESH_SHOPITEM, a different message, so this handler does not
        // trigger itself.
        if (event.message == REFRESH_COMMODITY) refreshCounts()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches the activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
