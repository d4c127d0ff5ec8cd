package net.cynefen.ares.framework.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system the phone runs, read from its system properties.
 */
public class Rom {
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getProp(KEY_EMUI_VERSION));
    }

    /** A system property, or "" when it is not set or cannot be read. */
    static String getProp(String name) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            Object value = get.invoke(null, name);
            return value == null ? "" : value.toString();
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
