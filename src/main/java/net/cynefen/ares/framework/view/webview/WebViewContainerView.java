/*
 * Builds a WebView and a horizontal progress bar in code and stacks them in this frame, the bar
 * added last so it draws over the top of the page. The WebViewClient sends link navigations
 * through the same interceptor chain as loadUrl, and it forwards load start, load finish and
 * main-frame errors to the listeners while it toggles the bar. The WebChromeClient feeds progress
 * to both the bar and the listeners. The remaining public methods pass straight through to the
 * WebView.
 */
package net.cynefen.ares.framework.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView with a thin progress bar along its top. Every address, typed in through loadUrl or
 * followed from a link, is first offered to the interceptors; the state listeners hear of each
 * page load.
 */
public class WebViewContainerView extends FrameLayout {

    private final WebView mWebView;
    private final ProgressBar mProgressBar;
    private final List<WebViewInterceptor> mInterceptors = new ArrayList<>();
    private final List<WebViewStateListener> mStateListeners = new ArrayList<>();

    public WebViewContainerView(Context context) {
        this(context, null);
    }

    public WebViewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The WebView is created here rather than inflated, so attributes given to this view never
        // reach it.
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from following the link, so an interceptor that
                // claims an address has to open it itself.
                return intercepted(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setShowViewProgressBar(true);
                for (WebViewStateListener listener : mStateListeners) {
                    listener.onStartLoading(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setShowViewProgressBar(false);
                for (WebViewStateListener listener : mStateListeners) {
                    listener.onFinishLoaded(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    for (WebViewStateListener listener : mStateListeners) {
                        listener.onError(error.getErrorCode(), String.valueOf(error.getDescription()),
                                request.getUrl().toString());
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0..100, matching setMax(100) below.
                mProgressBar.setProgress(newProgress);
                for (WebViewStateListener listener : mStateListeners) {
                    listener.onProgressChanged(view, newProgress);
                }
            }
        });
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The horizontal style gives a determinate bar that setProgress can fill.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        // Height is 3 dp in pixels, e.g. 9 px at density 3; the cast truncates any fraction.
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
    }

    private boolean intercepted(String url) {
        // The first interceptor to return true wins and later ones are not asked; with none
        // registered, every address loads.
        for (WebViewInterceptor interceptor : mInterceptors) {
            if (interceptor.intercept(url)) {
                return true;
            }
        }
        return false;
    }

    public void addInterceptor(WebViewInterceptor interceptor) {
        mInterceptors.add(interceptor);
    }

    public void addOnWebViewStateListener(WebViewStateListener listener) {
        mStateListeners.add(listener);
    }

    public void loadUrl(String url) {
        // Uses the same chain as links, so an address an interceptor handles is never loaded.
        if (!intercepted(url)) {
            mWebView.loadUrl(url);
        }
    }

    public void reload() {
        mWebView.reload();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public void setShowViewProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? VISIBLE : GONE);
    }
}
