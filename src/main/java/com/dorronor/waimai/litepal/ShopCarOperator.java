package com.dorronor.waimai.litepal;

import com.dorronor.common.utils.SaveCommodityUtils;

import io.reactivex.Observable;

/** Reads the shopping cart for the home page: how many goods it holds in all. */
public class ShopCarOperator {
    private static final ShopCarOperator INSTANCE = new ShopCarOperator();

    public static ShopCarOperator getInstance() {
        return INSTANCE;
    }

    public Observable<Integer> getShopcarCommodityCount() {
        return Observable.fromCallable(SaveCommodityUtils::getAllCommodityCount);
    }
}
