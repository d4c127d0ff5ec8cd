/*
 * Builds a WebView in code and loads the url carried by the upgrade info in the launching intent.
 */
package net.cynefen.ares.upgrade;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the upgrade page of an upgrade whose approach is a third-party web page.
 */
public class UpgradeWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        UpgradeInfo info = (UpgradeInfo) getIntent().getSerializableExtra("intent_extra_upgrade_info");
        // With no info or no url, the page stays blank.
        if (info != null && info.getmUrl() != null) {
            webView.loadUrl(info.getmUrl());
        }
    }
}
