package com.dorronor.waimai.fragment

/** The waimai home's event names. */
class WaiMai_HomeFragment {
    companion object {
        /** Posted as a MessageEvent when the cart's contents change. */
        const val REFRESH_SHOPITEM = "refreshShopItem"
    }
}
