package net.cynefen.ares.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.cynefen.ares.framework.MailChatApplication;

/**
 * Strings in the app's own preferences file; needs the Application to have started.
 */
public class SpUtil {
    private static final String FILE_NAME = "sp_util";

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The stored value, or "" when there is none. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    private static SharedPreferences prefs() {
        return MailChatApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
