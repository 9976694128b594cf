/* Stand-in for XPopup 1.x (com.lxj.xpopup), not served by a registry: a popup that opens below its anchor. */
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public abstract class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }
}
