package com.dorronor.mall.activity

import com.dida.user.R

/** My group-buy orders, paged. */
class MyPintuanActivity : MyQianggouActivity() {
    override val from = "pintuan"
    override val titleRes = R.string.我的拼团
}
