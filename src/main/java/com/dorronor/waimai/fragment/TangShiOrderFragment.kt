package com.dorronor.waimai.fragment

import com.dorronor.mall.fragment.AllOrderFragment

/** The user's dine-in orders. */
class TangShiOrderFragment : AllOrderFragment() {
    override val from = "tangshi"
}
