package com.dorronor.mall.model

/** A list answer's "items". */
class BaseItems<T> {
    var items: List<T> = emptyList()
}
