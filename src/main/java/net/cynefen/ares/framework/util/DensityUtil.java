/*
 * Converts dp to pixels and reads the screen size and the action-bar height from the context's
 * display metrics and theme.
 */
package net.cynefen.ares.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 1.5 is 1.5 +
        // 0.5 = 2.0, so it gives 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Screen width and height in pixels. */
    public static int[] screenDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Height of the action bar in pixels, from the theme's actionBarSize. */
    public static int toolbarSize(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // Zero when the theme has no actionBarSize.
        return 0;
    }
}
