/*
 * Lists the actions a page may trigger. BasicJSInterface picks one of these by method name and
 * decodes the page's JSON into its declared parameter type. Renaming a method or changing its
 * parameter type therefore changes what pages must call and send.
 */
package com.dorronor.mall.web;

import com.dorronor.common.model.ShareTypeBean;
import com.dorronor.common.model.WebPaymentJson;
import com.dorronor.mall.model.WebMenuJsonBean;
import com.dorronor.mall.web.pojo.GoodsInfoBean;
import com.dorronor.mall.web.pojo.NativeOrderMethodBean;
import com.dorronor.mall.web.pojo.PaymentInfoBean;
import com.dorronor.mall.web.pojo.RightButtonConfigBean;
import com.dorronor.mall.web.pojo.ShopInfoBean;
import com.dorronor.mall.web.pojo.WebShareInfoBean;

import java.util.List;

/** The native actions a web page can call through BasicJSInterface; each takes at most one parameter. */
public interface WebInterface {
    void appNativeGetWebTopMenuInfo(WebMenuJsonBean data);

    /**
     * Read through the generic parameter type, so the page sends a JSON array of button objects.
     */
    void configRightButton(List<RightButtonConfigBean> rightButtonConfigBeans);

    void appNativeShareWithType(ShareTypeBean shareTypeBean);

    void appNativeShareInfo(WebShareInfoBean webShareInfoBean);

    void appNativePayOrderWithInfo(PaymentInfoBean paymentInfoBean);

    void appNativeGoBackToNativePage();

    void appNativeGoBackToHomePage();

    void appNativeReloadWebViewCurrentPage();

    /**
     * String parameters receive the page's text as is, not parsed as JSON.
     */
    void appNativeLoadLinkUrl(String url);

    void appNativeGetLocation();

    void appNativePayByCode(WebPaymentJson webPaymentJson);

    void appNativePushToShopYellowPage(ShopInfoBean shopInfoBean);

    void appNativePushToShopHomePage(ShopInfoBean shopInfoBean);

    void appNativePushToShopDetail(ShopInfoBean shopInfoBean);

    /**
     * The page sends a JSON array of strings.
     */
    void appNativePreviewImages(List<String> images);

    void appNativePushToProductDetail(GoodsInfoBean goodsInfoBean);

    void appNativeLoginApp();

    void appNativeSetTitle(String title);

    void mallOrderOperation(NativeOrderMethodBean nativeOrderMethodBean);
}
