package com.dorronor.common.fragment

import com.dorronor.mall.fragment.AllOrderFragment

/** The user's errand (run) orders. */
class Run_OrderFragment : AllOrderFragment() {
    override val from = "paotui"
}
