/*
 * Shows long toasts from any thread. Each public variant forwards to one of two private helpers
 * that cast the context to Activity and post Toast.makeText onto that Activity's UI thread. The
 * success, warning, error, info, normal and coustom variants all behave exactly like showToast
 * with a resource id.
 */
package net.cynefen.ares.framework.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.mars.xlog.Log;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast(context, text);
    }

    public static void showToast(Context context, int toastRes) {
        Toast(context, toastRes);
    }

    public static void success(Context context, int toastRes) {
        Toast(context, toastRes);
    }

    public static void warning(Context context, int toastRes) {
        Toast(context, toastRes);
    }

    public static void error(Context context, int toastRes) {
        Toast(context, toastRes);
    }

    public static void info(Context context, int toastRes) {
        Toast(context, toastRes);
    }

    public static void normal(Context context, int toastRes) {
        Toast(context, toastRes);
    }

    public static void coustom(Context context, int toastRes) {
        Toast(context, toastRes);
    }

    private static void Toast(final Context context, final String text) {
        try {
            // A non-Activity context makes this cast throw, which is caught and logged, so no
            // toast appears and the caller gets no exception.
            final Activity activity = (Activity) context;
            // Posting to the UI thread lets background threads call this; exceptions thrown later
            // inside run are not caught here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Log.e("ToastUtil", "Toast.makeText.show with message [{}] failed for reaason {}", text, e.getLocalizedMessage());
        }

    }

    private static void Toast(final Context context, final int toastRes) {
        try {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, toastRes, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Only exceptions from the cast and from posting reach this log.
            Log.e("ToastUtil", "Toast.makeText.show with toastRes  failed for reaason {}", e.getLocalizedMessage());
        }

    }
}
