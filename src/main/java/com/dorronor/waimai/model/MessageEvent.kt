package com.dorronor.waimai.model

/** An EventBus message between screens, such as a cart change. */
class MessageEvent(val message: String?)
