/*
 * Builds a padded label with white text on the fly and shows it in a focusable popup just below
 * the anchor view, on a translucent dark grey background.
 */
package net.cynefen.ares.framework.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short text shown in a popup under a view; a touch outside closes it.
 */
public class PopupWindowUtil {

    public static void showTip(View anchor, String text) {
        TextView tip = new TextView(anchor.getContext());
        // Padding is 8 dip converted to pixels for the anchor's screen density.
        int pad = DensityUtil.dip2px(anchor.getContext(), 8);
        tip.setPadding(pad, pad, pad, pad);
        tip.setTextColor(Color.WHITE);
        tip.setText(text);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The alpha byte 0xCC makes the dark grey about 80% opaque.
        popup.setBackgroundDrawable(new ColorDrawable(0xCC333333));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
