/*
 * Stand-in for XPopup's PartShadowPopupView (com.lxj.xpopup, not served here): a popup across the
 * full width of the screen, just below the view given to Builder.atView.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lxj.xpopup.core.AttachPopupView;

public abstract class PartShadowPopupView extends AttachPopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void place(WindowManager.LayoutParams params) {
        super.place(params);
        params.x = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
