/*
 * Part of the XPopup stand-in (com.lxj.xpopup, not served here): the list of Builder.asAttachList
 * (at the anchor view) and asCenterList (with a title). A tap passes the row's position and text
 * to the listener and closes the popup.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class ListPopupView extends AttachPopupView {

    public ListPopupView(Context context, String title, String[] data, final OnSelectListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        if (title != null) {
            list.addView(row(title, R.color._xpopup_title_color));
        }
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            final String text = data[i];
            TextView item = row(text, R.color._xpopup_dark_color);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSelect(position, text);
                }
                dismiss();
            });
            list.addView(item);
        }
        applyTheme();
    }

    private TextView row(String text, int color) {
        TextView row = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setTextColor(getResources().getColor(color));
        row.setText(text);
        return row;
    }

    @Override
    protected int getImplLayoutId() {
        return 0;
    }
}
