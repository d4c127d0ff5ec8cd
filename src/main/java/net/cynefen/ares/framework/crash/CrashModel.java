/*
 * Snapshots an uncaught throwable as serializable text so it can travel to CrashActivity as an
 * intent extra. The constructor follows the cause chain to its deepest throwable for the message
 * and the throwing frame. It prints the whole chain of the original for the full trace. It also
 * stamps the current time, the app's version name and a device description.
 */
package net.cynefen.ares.framework.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * What CrashActivity shows of an uncaught exception: its message, class, the place it was thrown,
 * the full trace, the time and the app and device versions.
 */
public class CrashModel implements Serializable {
    private final String exceptionMsg;
    private final String className;
    private final String methodName;
    private final int lineNumber;
    private final String fullException;
    private final long time;
    private final String versionName;
    private final String device;

    public CrashModel(Throwable throwable, PackageManager pm, Context context) {
        Throwable cause = throwable;
        // Follows the cause links to the last one, so the summary fields below describe it rather
        // than an outer wrapper.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        // A throwable without a message yields text such as "java.lang.IllegalStateException:
        // null".
        exceptionMsg = cause.getClass().getName() + ": " + cause.getMessage();
        StackTraceElement[] trace = cause.getStackTrace();
        // An empty stack trace leaves class and method empty and the line at -1.
        StackTraceElement top = trace.length > 0 ? trace[0] : null;
        className = top == null ? "" : top.getClassName();
        methodName = top == null ? "" : top.getMethodName();
        lineNumber = top == null ? -1 : top.getLineNumber();
        StringWriter full = new StringWriter();
        // Printed from the outer throwable, so the text includes every "Caused by" section of the
        // chain.
        throwable.printStackTrace(new PrintWriter(full));
        fullException = full.toString();
        time = System.currentTimeMillis();
        // Stays null when the package manager cannot find this package, and CrashActivity then
        // prints "null".
        String version = null;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        versionName = version;
        device = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getFullException() {
        return fullException;
    }

    public long getTime() {
        return time;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDevice() {
        return device;
    }
}
