/*
 * Three states a screen's view can show: loading, content or error.
 */
package com.dorronor.mall.viewmodel

enum class ViewState {
    STATE_LOADING, STATE_CONTENT, STATE_ERROR
}
