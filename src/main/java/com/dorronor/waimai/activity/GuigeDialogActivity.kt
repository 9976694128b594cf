/*
 * Shows one goods item as a dialog where the user picks a spec and attribute values, then adds or
 * removes it in the cart that SaveCommodityUtils keeps for one ordering person. onCreate reads the
 * Goods and OrderingPersonBean extras, and setData expands the item's specs into goodList.
 * dealWithSpec, dealWithAttr, dealWithFirstComm and dealWithCommCount then run in that order to
 * build the spec tags and the attribute list and to set the buttons. Every change of spec or
 * attribute recomputes the shared tempItem, attrName and shopCartAttrName, which the add and minus
 * buttons use. A product-detail request fills only the sales, likes and intro text.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorronor.common.model.Data_WaiMai_ShopDetail.DetailEntity
import com.dorronor.common.model.Response_WaiMai_ShopDetail
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.LogUtil
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.GoodsCardGuiGeAdapter
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import com.liaoinstan.springview.utils.DensityUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_guige_dialog.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class GuigeDialogActivity : Activity(), OnRequestSuccessCallback {


    /**
     * Index of the chosen spec in both specsEntityList and goodList; set by selectTag and read by
     * dealWithCommCount.
     */
    private var specPosition: Int = 0
    private lateinit var spec: Array<String>
    private lateinit var mValsList: ArrayList<String>
    private lateinit var mAdapter: TagAdapter<String>
    /**
     * Screen width minus 24dp, set in onCreate; -1 until then.
     */
    private var availableWidth: Int = -1
    /**
     * Width of one spec or attribute tag, so that three tags and two 8dp gaps fill a row.
     */
    private var tagWidth: Int = 0
    /**
     * Attribute string built from "-key_value" pairs; passed to addCommodity.
     */
    private var attrName: String? = null
    /**
     * Goods name followed by "+value" for each attribute; it is the key used to count, add and
     * remove cart entries.
     */
    private var shopCartAttrName: String? = null

 companion object {

     const val GOODS_ITEM: String = "GOODS_ITEM"
     const val INTENT_PARAM_ORDERING_PERSON_INFO: String = "orderPersonInfo"

     /**
      * Builds the intent that opens this dialog for one goods item and one ordering person.
      */
     @JvmStatic
     fun buildIntent(context: Context,
                     goods: Goods,
                     orderingPersonBean: OrderingPersonBean): Intent {
         return Intent(context, GuigeDialogActivity::class.java).apply {
             // onCreate reads both back with getSerializableExtra.
             putExtra(GOODS_ITEM, goods)
             putExtra(INTENT_PARAM_ORDERING_PERSON_INFO, orderingPersonBean)
         }
     }
 }

    /**
     * The goods passed in; it becomes tempItem when the item has no specs.
     */
    private lateinit var item: Goods
    /**
     * The goods currently being added or removed: the goodList entry for the chosen spec, or item
     * when there are no specs.
     */
    private lateinit var tempItem: Goods
    private lateinit var mInflater: LayoutInflater//初始化布局加载器
    var dialogAdapter: GoodsCardGuiGeAdapter? = null
    private lateinit var context: Context
    private lateinit var specification: List<DetailEntity.SpecificationEntity>
    private var unit = ""
    private lateinit var specsEntityList: List<DetailEntity.SpecsEntity>
    /**
     * One Goods per spec, in specsEntityList order, so that a tag position indexes both lists.
     */
    private lateinit var goodList: MutableList<Goods>
    private var isSelect = true //默认选中规格
    private var isAttrSelect = true //默认选中属性
    private var isSpecComm = false  //是否有规格商品
    private var isSelectedOk = false //是否点击了选好了按钮
    private lateinit var orderingPersonBean:OrderingPersonBean
    private lateinit var detail: DetailEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guige_dialog)
        context = this
        isSelectedOk = false
        mInflater = LayoutInflater.from(context);
        // The window fills the screen, and the two panels below are sized to 85% of its height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        availableWidth = resources.displayMetrics.widthPixels - DensityUtil.dip2px(context, 24f)

        val outLayoutParams = ll_out.layoutParams as ConstraintLayout.LayoutParams
        outLayoutParams.height = (resources.displayMetrics.heightPixels * 0.85).toInt()
        ll_out.layoutParams = outLayoutParams

        val layoutParams = ll_content.layoutParams
        layoutParams.height = (resources.displayMetrics.heightPixels * 0.85).toInt()
        ll_content.layoutParams = layoutParams

        // Example: a 1080px screen at density 3 gives availableWidth 1080 - 72 = 1008, and (1008 -
        // 48) / 3 = 320px per tag.
        tagWidth = (availableWidth - DensityUtil.dip2px(context,16f)) / 3
        mIvclose.setOnClickListener { finish() }
        rl_titleBar.setOnClickListener { finish() }
        // A missing extra makes this cast throw.
        val data = intent.getSerializableExtra(GOODS_ITEM) as Goods
        orderingPersonBean = intent.getSerializableExtra(INTENT_PARAM_ORDERING_PERSON_INFO) as OrderingPersonBean
        Log.d("jyw", data.title + " 图片 == " + data.logo)
        mTvGoodsName.text = data.name
        unit = data.unit
        Glide.with(this).asBitmap().load(data.logo).into(iv_GoodsPhoto)
        mTvPrice.text = data.price
        val productId = data.product_id
        // Must run before dealWithSpec and dealWithAttr, which read goodList, specsEntityList and
        // specification.
        setData(data,orderingPersonBean)

        // The spec and attribute UI is built from the intent data, not from this response.
        requestProduct("client/waimai/shop/product", productId)

        dealWithSpec()
        dealWithAttr()
        // This runs after dealWithAttr, so attrName and shopCartAttrName built from the first value of each
        // attribute replace the ones set while dealWithSpec ran, before dialogAdapter existed.
        dealWithFirstComm()
        // Recomputes the names from dialogAdapter's current selections and redraws the count, the
        // buttons and the "selected" text.
        dealWithCommCount()

        addShopCart.setOnClickListener { addGoods() }
        tvAdd.setOnClickListener { addGoods() }
        tvMinus.setOnClickListener {
            // The cart entry is found by tempItem, shopCartAttrName and the ordering person's id.
            // The view is redrawn only when something was removed.
            if (SaveCommodityUtils.minusCommodity(tempItem, shopCartAttrName,orderingPersonBean.orderingPersonId)) {
                dealWithCommCount()
            }
        }
        tvSelected.isSelected = true
        tvSelected.setOnClickListener {
            // The flag is set before addGoods so that a successful add makes dealWithCommCount
            // close the dialog, and cleared after it so that a refused add leaves it open.
            isSelectedOk = true
            addGoods()
            isSelectedOk = false
        }
    }

    private fun addGoods() {
        LogUtil.i("shop_id---${tempItem.shop_id}---product_id---${tempItem.product_id}--tempItem.sale_sku-${tempItem.sale_sku}")
        // Refuses the add when one more would exceed the stock. Example: sale_sku 3 with 3 already
        // counted for this shop and product gives 3 < 4, so a toast shows. Spec goods have their
        // own "productId:specId" ids, so each spec is counted against its own stock.
        if (tempItem.sale_sku < SaveCommodityUtils.getGoodsNum(tempItem.shop_id,tempItem.product_id) + 1) {
            ToastUtil.show(getString(R.string.库存不足))
        } else {
            // When the add succeeds, the redraw also closes the dialog if isSelectedOk is set.
            if (SaveCommodityUtils.addCommodity(tempItem, attrName, shopCartAttrName,orderingPersonBean.orderingPersonId)) {
                dealWithCommCount()
            }
        }
    }

    /**
     * 请求商品详情
     */
    private fun requestProduct(api: String, productId: String) {
        // The request body is the JSON object {"product_id": productId}.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("product_id", productId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val params = jsonObject.toString()
        HttpUtils.postUrl(this, api, params, false, this)
    }

    override fun onSuccess(url: String, json: String) {
        try {
            // A failure while parsing or while updating the views goes to the catch below, which
            // shows a toast and saves the crash info.
            val response = Gson().fromJson(json, Response_WaiMai_ShopDetail::class.java)
            // Error "0" means success. Any other code is passed to Utils.exit before its message
            // is shown.
            if (response.error == "0") {
                val productDetail = response.data.detail
                // Replacing unit changes the minimum-purchase text that selectTag and
                // dealWithCommCount show afterwards.
                unit = productDetail.unit
                val salesStr = String.format(getString(R.string.已售2), productDetail.sales)
                mTvSales.setText(salesStr)
                mTvZan.setText(getString(R.string.赞f, productDetail.good))
                tv_goodsInfo.setText(if (TextUtils.isEmpty(productDetail.intro)) getString(R.string.暂无商品信息) else productDetail.intro)

            } else {
                Utils.exit(this, response.error)
                ToastUtil.show(response.message)
            }
        } catch (e: Exception) {
            ToastUtil.show(R.string.接口异常)
            Utils.saveCrashInfo2File(e)
            e.printStackTrace()
        }

    }

    /**
     * Left empty, so no animation runs around the request.
     */
    override fun onBeforeAnimate() {

    }

    override fun onErrorAnimate() {

    }

    private fun dealWithSpec() {
        // isSpecComm follows whether setData built spec goods, and dealWithCommCount uses it to
        // decide whether to index goodList.
        if (goodList.size > 0) {
            isSpecComm = true
            ll_spec.visibility = View.VISIBLE
            // Tag labels are the spec names in specsEntityList order, so a tag position matches
            // the index in goodList.
            mValsList = ArrayList()
            for (data in specsEntityList) {
                mValsList.add(data.spec_name)
            }
            spec = mValsList.toTypedArray()
            //适配器
            mAdapter = object : TagAdapter<String>(spec) {
                override fun getView(parent: FlowLayout, position: Int, s: String): View {
                    // Inflating with tfl_spec as parent but without attaching gives the tag
                    // MarginLayoutParams, which the margin code below needs.
                    val tv = mInflater.inflate(R.layout.adapter_goodslist_guigedialog_item, tfl_spec, false) as TextView
                    tv.text = s
                    val params = tv.layoutParams as ViewGroup.MarginLayoutParams
                    params.width = tagWidth
                    // Columns 1 and 2 of each row of three get an 8dp left margin, and every row
                    // after the first gets an 8dp top margin. This matches the two gaps subtracted
                    // in tagWidth.
                    val i = position % 3
                    if (i ==2 || i == 1) {
                        params.leftMargin = DensityUtil.dip2px(context,8f)
                    }
                    if (position > 2) {
                        params.topMargin = DensityUtil.dip2px(context,8f)
                    }
                    tv.layoutParams = params
                    return tv
                }
            }
            tfl_spec.adapter = mAdapter
            if (spec.size > 0) {
                // Marks the first tag as selected and applies it. That sets the price and runs
                // dealWithCommCount while dialogAdapter is still null.
                mAdapter.setSelectedList(0)
                selectTag(0)
            }
            // Each tap switches the price, the minimum-purchase text and the cart count to the
            // tapped spec.
            tfl_spec.setOnTagClickListener { _, position, _ ->
                selectTag(position)
                true
            }
            // isSelect becomes false when the user deselects every tag.
            tfl_spec.setOnSelectListener { selectPosSet ->
                isSelect = selectPosSet.size != 0
            }
        } else {
            isSpecComm = false
            ll_spec.visibility = View.GONE
        }
    }

    private fun dealWithAttr() {
        // Only visibility depends on specification; the adapter below is always created, so the
        // name getters return empty strings instead of null when there are no attributes.
        if (specification.size > 0) {
            ll_attr.visibility = View.VISIBLE
        } else {
            ll_attr.visibility = View.GONE
        }
        rv_attr.layoutManager = LinearLayoutManager(context)
        dialogAdapter = GoodsCardGuiGeAdapter(context, tagWidth)
        rv_attr.adapter = dialogAdapter
        dialogAdapter?.setData(specification)
        // In resultMap, 0 at an index marks an attribute with no value chosen. After the loop,
        // isAttrSelect holds the result for the last index, and the counts are then redrawn.
        dialogAdapter?.setOnSelectListener { resultMap ->
            val size = resultMap.size()
            var i = 0
            while (i < size) {
                val selectedFlag = resultMap.get((i++))
                //值为0表示该属性未选
                if (selectedFlag != null && selectedFlag == 0) {
                    isAttrSelect = false
                } else {
                    isAttrSelect = true
                    if (isSelect) {

                    }
                }
            }
            dealWithCommCount()
        }
    }

    /**
     * Applies spec position: sets the price, the minimum-purchase text and the old price, then
     * recounts the cart for that spec.
     */
    private fun selectTag(position: Int) {
        this.specPosition = position
        val data = specsEntityList[position]
        mTvPrice.setText(data.price)
        mTvStartSales.text = context.getString(R.string.起售fm,data.start_selling,unit)
        mTvOriginPrice.text = NumberFormatUtils.getInstance().format(Utils.parseDouble(data.oldprice))
        // Assigning the flags replaces any paint flags that were already set.
        mTvOriginPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // An empty or non-numeric price counts as 0. The struck-through old price shows only when
        // it is higher.
        mTvOriginPrice.visibility = if (Utils.parseDouble(data.price) < Utils.parseDouble(data.oldprice))  View.VISIBLE else View.GONE
        dealWithCommCount()//规格内容变了刷新列表
    }

    fun setData(goods: Goods, personBean: OrderingPersonBean) {
        this.orderingPersonBean = personBean
        this.item = goods
        goodList = ArrayList()
        detail = this.item.productsEntity
        specsEntityList = this.item.productsEntity.specs
        specification = this.item.productsEntity.specification
        // Spec goods are built only when is_spec is "1". Otherwise goodList stays empty and
        // dealWithSpec treats the item as having no specs.
        if ("1" == this.item.is_spec) {
            for (i in specsEntityList.indices) {
                val specGoods = Goods()
                specGoods.setIs_spec(detail.is_spec)
                specGoods.setIs_must(detail.is_must)
                specGoods.setPrice(specsEntityList[i].price)
                // Example: product 12 with spec 5 gets the id "12:5", which keeps each spec's cart
                // count and stock apart.
                specGoods.setProduct_id(detail.product_id.toString() + ":" + specsEntityList[i].spec_id)
                specGoods.setProductId(detail.product_id)
                specGoods.setProductsEntity(detail)
                specGoods.setPackagePrice(specsEntityList[i].package_price)
                specGoods.setSale_sku(specsEntityList[i].sale_sku)
                specGoods.setShop_id(detail.shop_id)
                specGoods.setLogo(specsEntityList[i].spec_photo)
                specGoods.setSpec_id(specsEntityList[i].spec_id)
                // The name "title(spec_name)" is also the start of shopCartAttrName.
                specGoods.setName(detail.title + '(' + specsEntityList[i].spec_name + ')')
                specGoods.specName = specsEntityList[i].spec_name
                specGoods.setShop_name(this.item.getShop_name())
                specGoods.setIs_discount(specsEntityList[i].is_discount)
                specGoods.setOldprice(specsEntityList[i].oldprice)
                specGoods.setDiffprice(specsEntityList[i].diffprice)
                specGoods.setTypeId(this.item.typeId)
                specGoods.setUnit(this.item.getUnit())
                specGoods.setCate_id(this.item.getCate_id())
                specGoods.setCat_id(this.item.getCat_id())
                specGoods.setIs_half(this.item.getIs_half())
                specGoods.setStart_selling(specsEntityList[i].start_selling)
                goodList.add(specGoods)
            }
        }
    }

    private fun dealWithCommCount() {
        tempItem = if (isSpecComm) goodList[specPosition] else item
        attrName = getAttrName()
        // Example: name "Tea(Large)" with values "Hot" and "Less" gives "Tea(Large)+Hot+Less".
        shopCartAttrName = tempItem.name + getShopCartAttrName();
        // The display text uses "/" separators, e.g. "Large/Hot/Less".
        val specName = tempItem.specName + selectedAttrName;
        mTvChecked.text = getString(R.string.已选s,specName)

        val commCount = SaveCommodityUtils.getCommodityCount(tempItem.product_id, shopCartAttrName,orderingPersonBean.orderingPersonId);
        // Minus can be clicked only when this exact combination is in the cart.
        tvMinus.isClickable = commCount != 0
        // Example: with start_selling 3 and a count of 0 or 1, the button reads the
        // minimum-purchase text; from 2 on it shows the normal selected label.
        tvSelected.text = if (commCount <= 1 && tempItem.start_selling > 1)
            context.getString(R.string.起售fm,tempItem.start_selling,unit) else context.getString(R.string.shop_selected)
        tv_comm_count.text = commCount.toString();
        // The single add button replaces the plus/minus row only when the cart has none of this
        // combination and the minimum purchase is above 1.
        addShopCart.visibility = if (commCount == 0 && tempItem.start_selling > 1) View.VISIBLE else View.GONE
        ll_opt_btn.visibility = if (addShopCart.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // Tells the shop, shop detail and search screens to refresh their counts.
        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(ShopDetailActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(InStoreSearchActivity.REFRESH_GOODS))
        // isSelectedOk is true only inside the tvSelected click, so other redraws leave the dialog
        // open.
        if (isSelectedOk) {
        finish()
        }

    }

    /**
     * 获取选择到的属性，格式已定
     */
    val selectedAttrName: String
        get() {
            // Builds one "/value" per key index, e.g. "/Hot/Less"; it is empty when there is no
            // adapter.
            if (null == dialogAdapter) return ""
            val resultMap = dialogAdapter!!.valMap
            val keyMap = dialogAdapter!!.keyMap
            val buffer = StringBuilder()

            var i = 0
            val size = keyMap.size()
            while (i < size) {
                // The loop is bounded by keyMap's size, but it reads the values from valMap.
                buffer.append("/" + resultMap.get(i++))
            }
            return buffer.toString()
        }

    /**
     * 获取属性名 格式已定
     */
    fun getAttrName(): String? {
            // Builds "-key_value" for each index, e.g. "-Temp_Hot-Sugar_Less"; it returns null
            // before the adapter exists.
            if (null == dialogAdapter) return null
            val resultMap = dialogAdapter!!.valMap
            val keyMap = dialogAdapter!!.keyMap
            val buffer = StringBuilder()

            var i = 0
            val size = keyMap.size()
            while (i < size) {
                buffer.append("-" + keyMap.get(i) + "_" + resultMap.get(i))
                i++
            }
            return buffer.toString()
        }

    /**
     * 获取购物车中属性名 格式已定
     */
    fun getShopCartAttrName(): String? {
            // Builds "+value" for each entry of valMap, in index order; it returns null before the
            // adapter exists.
            if (null == dialogAdapter) return null
            val resultMap = dialogAdapter!!.valMap
            val buffer = StringBuilder()

            var i = 0
            val size = resultMap.size()
            while (i < size) {
                buffer.append("+" + resultMap.get(i++))
            }
            return buffer.toString()
        }

    /**
     * 获取搜索到的第一个属性
     * 拼接
     */
    fun getFirstAttrName(): String {
        // Uses the first value of each attribute, so every attribute needs at least one value, or
        // the [0] access throws.
        val keyVal = StringBuilder()
        if (specification.size > 0) {
            var i = 0
            val size = specification.size - 1
            while (i <= size) {
                keyVal.append("-" + specification[i].key + "_" + specification[i++].`val`[0])
            }
        }
        return keyVal.toString()
    }

    /**
     * 获取每个属性第一个值拼接的购物车属性名
     */
    fun getFirstShopCartAttrName(): String {
        // Same rule as getFirstAttrName, but it produces the "+value" form that is appended to the
        // goods name.
        val keyVal = StringBuilder()
        if (specification.size > 0) {
            var i = 0
            val size = specification.size - 1
            while (i <= size) {
                keyVal.append("+" + specification[i++].`val`[0])
            }
        }
        return keyVal.toString()
    }

    /**
     * 处理默认选择
     * <p>
     * 默认选择第一个
     * 并判断是否是规格商品
     * <p>
     * 规格和无规格时的价格和名字不同
     */
    private fun dealWithFirstComm() {
        // Always starts from the first spec, matching tag 0, which dealWithSpec preselects.
        tempItem = if (isSpecComm)goodList[0] else item
        attrName = getFirstAttrName()
        shopCartAttrName = tempItem.name + getFirstShopCartAttrName()

        val commCount =  SaveCommodityUtils.getCommodityCount(tempItem.product_id, shopCartAttrName,orderingPersonBean.orderingPersonId)
        // The add button replaces the plus/minus row only when nothing is in the cart yet and the
        // minimum purchase is above 1.
        if (commCount == 0){
            if (tempItem.start_selling>1){
                // This text uses tempItem.unit, whereas dealWithCommCount and selectTag use the
                // unit field.
                tvSelected.text = context.getString(R.string.起售fm,tempItem.start_selling,tempItem.unit)
                tvMinus.isClickable = false
                addShopCart.visibility = View.VISIBLE
                ll_opt_btn.visibility = View.GONE
            }else{
                tvMinus.isClickable = true
                addShopCart.visibility = View.GONE
                ll_opt_btn.visibility = View.VISIBLE
            }
        }else{
            tvMinus.isClickable = true
            addShopCart.visibility = View.GONE
            ll_opt_btn.visibility = View.VISIBLE
        }
        tv_comm_count.text = commCount.toString()
        // Posts the shop and shop detail refresh events, but not the search refresh that
        // dealWithCommCount also sends.
        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(ShopDetailActivity.REFRESH_COMMODITY))
    }

    override fun finish() {
        super.finish()
        // Runs the dialog's exit animation; 0 means no animation for the screen being revealed.
        overridePendingTransition(0, R.anim.guige_exit_out_anim);
    }
}
