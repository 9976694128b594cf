package com.dorronor.mall.model

/** One loaded page of a list. */
class PageData<T>(val page: Int, val data: T)
