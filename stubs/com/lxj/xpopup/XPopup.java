/*
 * Stand-in for XPopup 1.x (com.lxj.xpopup), not served by a registry: the old entry point
 * XPopup.get(context).asCustom(popup).atView(anchor).show(), which shows the popup below the anchor.
 */
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    private BasePopupView popup;
    private View atView;

    private XPopup() {
    }

    public static XPopup get(Context context) {
        return new XPopup();
    }

    public XPopup asCustom(BasePopupView popup) {
        this.popup = popup;
        return this;
    }

    public XPopup atView(View atView) {
        this.atView = atView;
        return this;
    }

    public void show() {
        popup.showAt(atView);
    }
}
