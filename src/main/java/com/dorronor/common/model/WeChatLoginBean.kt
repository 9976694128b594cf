package com.dorronor.common.model

/** The WeChat identity from the sign-in service, kept until the login or the bind step uses it. */
class WeChatLoginBean {
    var openid: String? = null
    var unionid: String? = null
    var name: String? = null
    var imageUrl: String? = null
}
