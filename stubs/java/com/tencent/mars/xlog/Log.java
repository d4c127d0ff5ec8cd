/*
 * Stand-in for Tencent Mars xlog's log facade (com.tencent.mars.xlog.Log). Each call goes to
 * Android's log and, once setLogImp has run, to that appender. The message is formatted with
 * String.format only when arguments are given.
 */
package com.tencent.mars.xlog;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
    public interface LogImp {
        void log(int level, String tag, String msg);

        void flush();

        void close();
    }

    private static LogImp sLogImp;
    private static boolean sConsoleLogOpen = true;

    public static void setLogImp(LogImp imp) {
        sLogImp = imp;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        sConsoleLogOpen = isOpen;
    }

    public static void appenderClose() {
        if (sLogImp != null) sLogImp.close();
    }

    public static void appenderFlush() {
        if (sLogImp != null) sLogImp.flush();
    }

    public static String getSysInfo() {
        return "VERSION.RELEASE:[" + Build.VERSION.RELEASE + "] VERSION.SDK_INT:[" + Build.VERSION.SDK_INT
                + "] MANUFACTURER:[" + Build.MANUFACTURER + "] MODEL:[" + Build.MODEL + "]";
    }

    public static void v(String tag, String format, Object... args) {
        write(Xlog.LEVEL_VERBOSE, android.util.Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        write(Xlog.LEVEL_DEBUG, android.util.Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        write(Xlog.LEVEL_INFO, android.util.Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        write(Xlog.LEVEL_WARNING, android.util.Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        write(Xlog.LEVEL_ERROR, android.util.Log.ERROR, tag, format, args);
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        StringWriter trace = new StringWriter();
        if (tr != null) tr.printStackTrace(new PrintWriter(trace));
        write(Xlog.LEVEL_ERROR, android.util.Log.ERROR, tag, format(format, args) + "  " + trace, null);
    }

    private static void write(int level, int priority, String tag, String format, Object[] args) {
        String msg = format(format, args);
        if (sConsoleLogOpen || sLogImp == null) {
            android.util.Log.println(priority, String.valueOf(tag), msg);
        }
        if (sLogImp != null) {
            sLogImp.log(level, tag, msg);
        }
    }

    private static String format(String format, Object[] args) {
        if (format == null) return "null";
        // With no arguments the format comes back unformatted, so a "%%" stays doubled, and a
        // pattern that String.format rejects falls back to the raw format. Mars xlog's Log runs
        // String.format whenever the argument array is non-null, which varargs calls make it, and
        // lets a format exception escape.
        if (args == null || args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
