/*
 * MIUI is detected when Rom.getProp gives a non-empty MIUI version name; null or empty means not
 * MIUI.
 */
package net.cynefen.ares.framework.util;

import android.text.TextUtils;

public class MiuiRomUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(Rom.getProp(KEY_MIUI_VERSION_NAME));
    }
}
