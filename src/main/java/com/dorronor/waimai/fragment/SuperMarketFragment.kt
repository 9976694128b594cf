/*
 * Helpers for market screens. One maps a shop product to a Goods entry, one maps a category bean
 * to a CateNodeInfo node, and one turns off clicks on a single tag of a TagFlowLayout. The two
 * mappers copy fields one by one and keep no state.
 */
package com.dorronor.waimai.fragment

import com.dorronor.common.model.Data_WaiMai_ShopDetail
import com.dorronor.waimai.model.CateNodeInfo
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MarketProductsInfoBean
import com.zhy.view.flowlayout.TagFlowLayout

/*
 * 将商品转换为超市商品模型
 */
fun convertProductForMarket(product: Data_WaiMai_ShopDetail.DetailEntity, cateTitle: String, shopName: String?): Goods {
    // The fields set below overwrite whatever the constructor filled in from the same product.
    val goods = Goods(product, product.product_id, cateTitle, -1)
    goods.is_spec = product.is_spec
    goods.price = product.price
    // Here product_id gets a ":0" spec suffix, while productId keeps the bare id. For example,
    // product "15" becomes "15:0" with spec_id "0".
    goods.product_id = "${product.product_id}:0"
    goods.productId = product.product_id
    goods.sale_sku = product.sale_sku
    goods.shop_id = product.shop_id
    goods.spec_id = "0"
    goods.packagePrice = product.package_price
    goods.name = product.title
    // title holds the category title, while the product's own title goes into name.
    goods.title = cateTitle
    goods.logo = product.photo
    goods.typeId = product.cate_str
    goods.is_must = product.is_must
    goods.shop_name = shopName
    goods.is_discount = product.is_discount
    goods.oldprice = product.oldprice
    goods.cate_id = product.cate_id
    goods.cat_id = product.cat_id
    goods.unit = product.unit
    goods.start_selling = product.start_selling
    goods.is_half = product.is_half
    goods.halflabel = product.halflabel
    goods.chucan_time_label = product.chucan_time_label
    return goods
}

/*
 * 将分类模型转换为节点模型
 */
fun MarketProductsInfoBean.convertCate(): CateNodeInfo {
    val cateNode = CateNodeInfo()
    cateNode.cate_id = cate_id
    cateNode.parent_id = parent_id
    cateNode.title = title
    cateNode.shop_id = shop_id
    return cateNode
}

/*
 * 锁定列表某一个点击事件，让其无法点击
 */
fun TagFlowLayout.interceptClickEvent(position: Int) {
    // Every child except the one at position is made clickable again, so each call undoes the
    // previous lock. For example, position 2 of 4 children leaves 0, 1 and 3 clickable. A position
    // outside 0 until childCount leaves every child clickable.
    if (childCount > 0) {
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            childView.isClickable = i != position
        }
    }
}
