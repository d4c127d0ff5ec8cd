package net.cynefen.ares.framework.util;

import android.text.TextUtils;
import android.widget.TextView;

public class Utility {

    /** True when the field holds text other than blanks. */
    public static boolean requiredFieldValid(TextView view) {
        CharSequence text = view.getText();
        return text != null && !TextUtils.isEmpty(text.toString().trim());
    }
}
