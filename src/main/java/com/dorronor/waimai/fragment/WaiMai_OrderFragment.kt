package com.dorronor.waimai.fragment

import com.dorronor.mall.fragment.AllOrderFragment

/** The user's takeaway orders. */
class WaiMai_OrderFragment : AllOrderFragment() {
    override val from = "waimai"
}
