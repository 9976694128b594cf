package com.dorronor.mall.dialog

/** A mall order's pick-up code; pickTime is the last pick-up time in milliseconds. */
data class PickCodeInfo(
    val shop_title: String?,
    val totalCount: Int,
    val goodsTitle: String?,
    val pickTime: Long,
    val pickCode: String?,
    val canPick: Boolean
)
