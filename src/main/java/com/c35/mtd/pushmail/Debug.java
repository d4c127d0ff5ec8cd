/*
 * Static logging front end over the Mars xlog Log class that swaps any null message for a fixed
 * placeholder before forwarding. Debug and verbose calls, and the error call with a Throwable,
 * forward only while the LOG switch is on; the other calls forward unconditionally.
 */
package com.c35.mtd.pushmail;

import com.tencent.mars.xlog.Log;

public class Debug {
    /**
     * Logged in place of a null message, so the underlying logger never receives null text.
     */
    private static final String NULL_STR = "msg is null!";
    private final static boolean LOG = true;
    private final static boolean LOGEGG = false;
    private final static boolean LOGFF = false;
    public final static boolean LOGTOAST = true;

    public static void d(String tag, String msg) {
        if (LOG)
            Log.d(tag, null == msg ? NULL_STR : msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        if (LOG)
            Log.d(tag, null == msg ? NULL_STR : msg, e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, null == msg ? NULL_STR : msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        // Any exception raised while logging is printed to standard error rather than thrown to
        // the caller.
        try {
            if (LOG)
                Log.e(tag, null == msg ? NULL_STR : msg, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void v(String tag, String msg) {
        if (LOG)
            Log.v(tag, null == msg ? NULL_STR : msg);
    }

    public static void v(String tag, String msg, Throwable e) {
        if (LOG)
            Log.v(tag, null == msg ? NULL_STR : msg, e);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, null == msg ? NULL_STR : msg);
    }

    public static void i(String tag, String msg, Throwable e) {
        Log.i(tag, null == msg ? NULL_STR : msg, e);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, null == msg ? NULL_STR : msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        Log.w(tag, null == msg ? NULL_STR : msg, e);
    }

    /**
     * Writes at info level under one fixed tag, with no caller-supplied tag.
     */
    public static void p(String msg) {
        Log.i("Ymnl", null == msg ? NULL_STR : msg);
    }
}
