/*
 * Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served here): the options of one popup.
 */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
    public View atView;
    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    public boolean autoOpenSoftInput;
    public boolean autoDismiss = true;
    public boolean isDarkTheme;
    public int maxWidth;
    public PopupAnimation popupAnimation;
}
