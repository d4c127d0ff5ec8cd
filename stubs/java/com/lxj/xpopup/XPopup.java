/*
 * Stand-in for XPopup (com.lxj.xpopup, not served here): the Builder collects the options into a
 * PopupInfo and gives the popup to show, either the caller's own view or a built-in list or
 * input popup. Popups are shown in a Dialog window, without animation.
 */
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.impl.ListPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
    private static final int PRIMARY_COLOR = Color.parseColor("#1A73E8");

    public static int getPrimaryColor() {
        return PRIMARY_COLOR;
    }

    public static class Builder {
        private final Context context;
        private final PopupInfo popupInfo = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder atView(View view) {
            popupInfo.atView = view;
            return this;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            popupInfo.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            popupInfo.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** Accepted; popups appear without animation here. */
        public Builder popupAnimation(PopupAnimation popupAnimation) {
            popupInfo.popupAnimation = popupAnimation;
            return this;
        }

        public Builder autoOpenSoftInput(boolean autoOpenSoftInput) {
            popupInfo.autoOpenSoftInput = autoOpenSoftInput;
            return this;
        }

        /** Accepted; every show builds a new window, so nothing is kept after a dismiss anyway. */
        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        public BasePopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return asCustom(new ListPopupView(context, null, data, listener));
        }

        public BasePopupView asCenterList(String title, String[] data, OnSelectListener listener) {
            return asCustom(new ListPopupView(context, title, data, listener));
        }

        public BasePopupView asInputConfirm(String title, String content, String hint, OnInputConfirmListener listener) {
            return asCustom(new InputConfirmPopupView(context, title, content, hint, listener));
        }
    }
}
