package com.dorronor.common.model

/** The answer of every login route; `need_bind` is "1" when a WeChat identity has no account yet. */
class LoginBean {
    var token: String? = null
    var user: Data? = null
    var need_bind: String? = null
}

/** The answer of `magic/sendsms`; `need_img_code` is "1" when the server wants the image code first. */
class SmsCodeBean {
    var need_img_code: String? = null
}
