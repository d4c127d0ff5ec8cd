/*
 * Wraps the private preference file "vpush_setting" for int reads and writes. putInt uses apply,
 * so the value reaches disk in the background, while getInt sees the new value at once.
 */
package com.pelvora.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings file.
 */
public class BaseSPUtil {
    private static final String SP_NAME = "vpush_setting";
    private final SharedPreferences mPreferences;

    public BaseSPUtil(Context context) {
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
