/*
 * Helpers over the PackageManager: one starts an installed app through its launch intent, the
 * other scans the installed-package list for a name.
 */
package com.daltalix.sdk.sso.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public final class Utils {

    /**
     * 通过包名启动已安装的应用
     *
     * @param packagename 应用程序包名
     */
    public static boolean startAppByPackageName(Context cxt, String packagename) {
        PackageManager packageManager = cxt.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, so false means nothing was started.
        Intent intent = packageManager.getLaunchIntentForPackage(packagename);
        if (intent == null) {
            return false;
        }
        // The activity is started from the application context, which is not an Activity, so the
        // new-task flag is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.getApplicationContext().startActivity(intent);
        return true;
    }
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Flags 0 fetch basic package info only; names are then matched case-insensitively.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        for (PackageInfo info : packages) {
            if (info != null && !TextUtils.isEmpty(info.packageName) && info.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }
}
