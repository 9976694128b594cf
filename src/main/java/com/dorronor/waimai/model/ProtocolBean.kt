package com.dorronor.waimai.model

/** The protocol links the login screens open. */
class ProtocolBean {
    var protocol: String? = null
    var privacy_policy: String? = null
    var privacy_protocol: String? = null
}
