/*
 * A serializable record of one goods entry, with public fields plus bean-style accessors for some
 * of them. Setters and fields write the same storage, so either path works. Serialization also
 * writes productsEntity, so its type must be Serializable whenever that field is set. Apart from
 * specName "" and the ints, every field starts null.
 */
package com.dorronor.waimai.model;

import com.dorronor.common.model.Data_WaiMai_ShopDetail;

import java.io.Serializable;

/**
 * One goods of a shop as the cart and the goods screens use it. product_id is "product:spec" (spec "0"
 * without specs); productId is the bare product id. specName is "" without specs.
 */
public class Goods implements Serializable {
    /**
     * The shop-detail entry this goods was built from, set by the four-argument constructor or by
     * setProductsEntity.
     */
    public Data_WaiMai_ShopDetail.DetailEntity productsEntity;
    public String product_id;
    public String productId;
    public String spec_id;
    public String specName = "";
    public String title;
    public String name;
    public String logo;
    /**
     * Prices are kept as text, so any sum or comparison has to parse them first.
     */
    public String price;
    public String oldprice;
    public String diffprice;
    public String packagePrice;
    /**
     * sale_sku and start_selling are ints and read 0 until set.
     */
    public int sale_sku;
    public int start_selling;
    public String unit;
    public String shop_id;
    public String shop_name;
    public String typeId;
    public String cate_id;
    /**
     * cat_id is stored apart from cate_id, each with its own getter and setter, so setting one
     * leaves the other untouched.
     */
    public String cat_id;
    /**
     * These flags are strings rather than booleans.
     */
    public String is_spec;
    public String is_must;
    public String is_discount;
    public String is_half;
    public String halflabel;
    public String chucan_time_label;
    /** The goods' place in its list, -1 when none. */
    public int position;

    /**
     * Leaves position at 0, not -1.
     */
    public Goods() {
    }

    public Goods(Data_WaiMai_ShopDetail.DetailEntity product, String productId, String title, int position) {
        this.productsEntity = product;
        // Both id fields get the same given value; setProduct_id can later replace product_id on
        // its own.
        this.product_id = productId;
        this.productId = productId;
        this.title = title;
        // No spec fields are set here, so specName stays "" and spec_id stays null.
        this.position = position;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getUnit() {
        return unit;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getIs_half() {
        return is_half;
    }

    public int getStart_selling() {
        return start_selling;
    }

    public void setIs_spec(String is_spec) {
        this.is_spec = is_spec;
    }

    public void setIs_must(String is_must) {
        this.is_must = is_must;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductsEntity(Data_WaiMai_ShopDetail.DetailEntity productsEntity) {
        this.productsEntity = productsEntity;
    }

    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    public void setSale_sku(int sale_sku) {
        this.sale_sku = sale_sku;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setSpec_id(String spec_id) {
        this.spec_id = spec_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setIs_discount(String is_discount) {
        this.is_discount = is_discount;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public void setDiffprice(String diffprice) {
        this.diffprice = diffprice;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setIs_half(String is_half) {
        this.is_half = is_half;
    }

    public void setStart_selling(int start_selling) {
        this.start_selling = start_selling;
    }
}
