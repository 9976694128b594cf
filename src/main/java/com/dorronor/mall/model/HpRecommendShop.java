/*
 * Gson model whose items reuse the waimai HomeShopItems.ItemsBean type; the JSON key default lands
 * in defaultX.
 */
package com.dorronor.mall.model;

import com.dorronor.waimai.model.HomeShopItems;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HpRecommendShop {
    @SerializedName("default")
    public String defaultX;
    public List<HomeShopItems.ItemsBean> items;
    public String youhui;
}
