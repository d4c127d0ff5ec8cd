/*
 * Small stateless wrappers around Android system services and package data. They read the build
 * channel and version name from the app's own package, the device model and the screen
 * orientation, show or hide the soft keyboard, open a link in another app and copy text to the
 * clipboard. hideKeyBoard(Activity) only chooses a window token and hands it to
 * hideKeyBoard(IBinder), which does the work through the application context.
 */
package net.cynefen.ares.framework.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.MailChatApplication;

public class SystemTool {
    private static final String TAG = "SystemTool";
    private static final String META_DATA_CHANNEL_KEY = "CHANNEL";

    /**
     * The build's channel from the manifest meta-data CHANNEL; "" when there is none, so callers
     * can compare it with equals directly.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup; a numeric value comes back through toString.
            Object value = info.metaData == null ? null : info.metaData.get(META_DATA_CHANNEL_KEY);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives "" too, just like a missing key.
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, and callers get "" instead.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionName: " + e.getMessage());
            return "";
        }
    }

    public static boolean isScreenLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When no view has focus, the decor view's token stands for the window, so the keyboard is
        // hidden in either case.
        hideKeyBoard(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
    }

    public static void hideKeyBoard(IBinder windowToken) {
        // The application context is enough here because the token alone ties the call to a
        // window.
        InputMethodManager imm = (InputMethodManager) MailChatApplication.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void openExternalBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // browser; without the flag that call can throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyTextToBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; a paste reads only the text.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
