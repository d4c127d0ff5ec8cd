/*
 * Part of the XPopup stand-in (com.lxj.xpopup, not served here): the input popup of
 * Builder.asInputConfirm, with title, optional message, an edit field with the hint, and cancel
 * and confirm buttons. Confirm passes the typed text to the listener and closes the popup.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends CenterPopupView {

    public InputConfirmPopupView(Context context, String title, String content, String hint,
            final OnInputConfirmListener listener) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padding, padding, padding, padding);
        addView(box);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        box.addView(titleView);
        if (content != null) {
            TextView contentView = new TextView(context);
            contentView.setText(content);
            box.addView(contentView);
        }
        final EditText input = new EditText(context);
        input.setHint(hint);
        box.addView(input);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(input.getText().toString());
            }
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        box.addView(buttons);
        applyTheme();
    }

    @Override
    protected int getImplLayoutId() {
        return 0;
    }
}
