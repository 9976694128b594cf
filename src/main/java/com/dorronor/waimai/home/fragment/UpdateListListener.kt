package com.dorronor.waimai.home.fragment

/** Redraws one home module's list when the page shows again. */
interface UpdateListListener {
    fun onUpdateList()
}
