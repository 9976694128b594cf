package com.dorronor.waimai.model

/** The mine tab's function groups and switches (client/app/info). */
class MineFunctionBean {
    /** [0] the icon row, [1]..[3] the three lists. */
    var customModule: List<List<Item>>? = null
    var have_signin: String? = null
    var signin_link: String? = null
    var have_gold: String? = null

    class Item {
        var photo: String = ""
        var title: String = ""
        var link: String? = null
    }
}
