package net.cynefen.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.view.webview.WebViewInterceptor;

/**
 * Keeps the web page to http and https: any other address (mailto:, tel:, an app's own scheme) is
 * handed to whatever app opens it.
 */
public class UnsupportedProtcolInterceptor implements WebViewInterceptor {

    private final Activity mActivity;

    public UnsupportedProtcolInterceptor(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean intercept(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || scheme == null) {
            return false;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w("UnsupportedProtcolInterceptor", "no app opens " + url);
        }
        return true;
    }
}
