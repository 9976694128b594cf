package com.dorronor.mall.model;

import com.dorronor.waimai.model.HomeShopItems;

/** The first page of the mall shop list, the same shape as the waimai one. */
public class ShopListBean extends HomeShopItems {
}
