/*
 * Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served here): a popup in the middle
 * of the screen, getMaxWidth() wide.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public abstract class CenterPopupView extends BasePopupView {
    protected int bindLayoutId;
    protected int bindItemLayoutId;

    public CenterPopupView(Context context) {
        super(context);
    }

    /** 80 % of the screen width. */
    protected int getMaxWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    @Override
    protected void place(WindowManager.LayoutParams params) {
        params.gravity = Gravity.CENTER;
        params.width = getMaxWidth();
    }
}
