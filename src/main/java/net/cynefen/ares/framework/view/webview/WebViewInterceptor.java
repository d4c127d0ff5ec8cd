package net.cynefen.ares.framework.view.webview;

/**
 * Asked before a WebViewContainerView loads an address, either from loadUrl or from a link.
 */
public interface WebViewInterceptor {
    /** True when it has dealt with the address itself, so the page must not load it. */
    boolean intercept(String url);
}
