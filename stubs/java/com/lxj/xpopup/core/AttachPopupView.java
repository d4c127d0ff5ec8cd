/*
 * Stand-in for XPopup's AttachPopupView (com.lxj.xpopup, not served here): a popup just below the
 * left edge of the view given to Builder.atView (centred when there is none).
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public abstract class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void place(WindowManager.LayoutParams params) {
        super.place(params);
        if (popupInfo.atView != null) {
            int[] location = new int[2];
            popupInfo.atView.getLocationOnScreen(location);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0];
            params.y = location[1] + popupInfo.atView.getHeight();
        }
    }
}
