/*
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served here). The popup is this
 * FrameLayout holding the layout of getImplLayoutId(); show() puts it in a Dialog window placed
 * by place(). Subclasses hook in through onCreate (first show), onShow, onDismiss and
 * doAfterDismiss.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.R;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private boolean contentAdded;
    private boolean created;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout shown in the popup, or 0 when the subclass builds its views itself. */
    protected abstract int getImplLayoutId();

    protected void addInnerContent() {
        if (!contentAdded) {
            contentAdded = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
        }
    }

    /** Width of the window; 0 leaves it to place(). */
    protected int getPopupWidth() {
        return 0;
    }

    /** Height of the window; 0 wraps the content. */
    protected int getPopupHeight() {
        return 0;
    }

    /** Sets gravity, position and width of the window: here centred, wrapping the content. */
    protected void place(WindowManager.LayoutParams params) {
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void doAfterDismiss() {
    }

    protected void applyTheme() {
        if (popupInfo.isDarkTheme) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    protected void applyDarkTheme() {
        setBackgroundColor(getResources().getColor(R.color._xpopup_dark_color));
    }

    protected void applyLightTheme() {
        setBackgroundColor(getResources().getColor(R.color._xpopup_white_color));
    }

    public BasePopupView show() {
        addInnerContent();
        if (!created) {
            created = true;
            onCreate();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        Dialog window = new Dialog(getContext());
        window.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(this);
        window.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside);
        window.setOnDismissListener(d -> {
            dialog = null;
            onDismiss();
            doAfterDismiss();
        });
        Window w = window.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!popupInfo.hasShadowBg) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (popupInfo.autoOpenSoftInput) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        WindowManager.LayoutParams params = w.getAttributes();
        place(params);
        if (getPopupWidth() > 0) {
            params.width = getPopupWidth();
        }
        params.height = getPopupHeight() > 0 ? getPopupHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(params);
        dialog = window;
        window.show();
        onShow();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void delayDismiss(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, delay);
    }
}
