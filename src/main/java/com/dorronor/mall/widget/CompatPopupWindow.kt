package com.dorronor.mall.widget

import android.view.View
import android.widget.PopupWindow

/** The popup list under the web title bar's "more" button. */
class CompatPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
