package net.cynefen.ares.framework.util;

import android.util.Base64;

/**
 * Standard Base64 with line breaks (Base64.DEFAULT); callers trim and drop the '\n' themselves.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
