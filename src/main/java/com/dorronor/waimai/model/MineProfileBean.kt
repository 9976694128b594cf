/*
 * Every field is a nullable String, so counts, balances and flags such as allow_tixian arrive as
 * text and must be parsed or compared as strings by whoever reads them; a field the answer omits
 * stays null.
 */
package com.dorronor.waimai.model

/** The logged-in user's profile, counts and links (client/member/info). */
class MineProfileBean {
    var face: String? = null
    var nickname: String? = null
    var mobile: String? = null
    var money: String? = null
    var hongbao_count: String? = null
    var coupon_count: String? = null
    var gold: String? = null
    var jifen: String? = null
    var jifen_url: String? = null
    var allow_tixian: String? = null
    var hongbao_url: String? = null
    var coupon_url: String? = null
    var gold_link: String? = null
    var msg_new_count: String? = null
}
