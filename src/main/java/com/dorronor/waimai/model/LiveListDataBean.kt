package com.dorronor.waimai.model

/** A live-room list answer (client/live/...); "error" is "0" when it succeeded. */
class LiveListDataBean {
    var error: String = ""
    var message: String? = null
    var data: Data = Data()

    class Data {
        var items: List<LiveItem> = emptyList()
    }

    class LiveItem {
        var live_id: String = ""
        var shop_id: String = ""
        var shop_name: String? = null
        var title: String? = null
        var photo: String? = null
        /** "0" living, "1" good, "2" replay */
        var status: String = ""
        var views: String? = null
        /** "1" when the user follows the shop */
        var is_subscribe: String = "0"
    }
}
