package net.cynefen.ares.framework.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told of the page loads of a WebViewContainerView.
 */
public interface WebViewStateListener {
    void onStartLoading(String url, Bitmap favicon);

    void onProgressChanged(WebView view, int newProgress);

    void onFinishLoaded(WebView view, String url);

    /** Only for the page itself, not for the images or scripts it loads. */
    void onError(int errorCode, String description, String failingUrl);
}
