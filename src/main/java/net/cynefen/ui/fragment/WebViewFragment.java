/*
 * Shows a single web page in a WebViewContainerView and reports its state to an optional
 * FragmentListener. decodeArguments reads the address from the arguments bundle under URL, and
 * initData adds UnsupportedProtcolInterceptor and loads the page. setListener turns load start,
 * failure and completion into title updates. Later loads go through reload, a tap on the loading
 * view retries when the network is up, and back presses walk the page history before leaving the
 * fragment.
 */
package net.cynefen.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cnpc.com.cn.umail.R;

import com.tencent.mars.xlog.Log;

import java.io.File;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.listener.FragmentListener;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.webview.WebViewContainerView;
import net.cynefen.ares.framework.view.webview.WebViewStateListener;
import net.cynefen.ui.view.UnsupportedProtcolInterceptor;

public class WebViewFragment extends BaseFragment {
    protected String TAG = "WebViewFragment";
    /**
     * Key for the address in the arguments bundle; callers put the URL under this name.
     */
    public static String URL = "url";

    protected String mUrl;
    protected Account mAccount;
    protected WebViewContainerView mWebView;
    /**
     * May stay null; each callback checks for it, so without a listener the page still loads but
     * no titles are set.
     */
    protected FragmentListener mFragmentListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workspace;
    }

    @Override
    public void decodeArguments() {
        Bundle bundle = getArguments();
        // Without arguments, mUrl stays null and initData loads nothing.
        if (bundle != null) {
            mUrl = bundle.getString(URL);
        }
    }

    @Override
    public void initView(View mRootView) {
        mWebView = mRootView.findViewById(R.id.webView);
    }

    @Override
    public void initData() {
        mAccount = AccountManager.getInstance(mActivity).getDefaultAccount();
        // The interceptor is added before the first load so it also sees the initial page.
        mWebView.addInterceptor(new UnsupportedProtcolInterceptor(mActivity));
        // With no URL, the view stays empty until reload is called.
        if (mUrl != null) {
            reload(mAccount, mUrl);
        }
    }

    @Override
    public void setListener() {
        mWebView.addOnWebViewStateListener(new WebViewStateListener() {

            @Override
            public void onStartLoading(String url, Bitmap favicon) {
                Log.d(TAG, ">>>webView onStartLoading...");
                if (mFragmentListener != null) {
                    // Shows a loading title while the page starts; onError or onFinishLoaded
                    // replaces it.
                    mFragmentListener.setTitle(mActivity.getString(com.pelvora.push.R.string.webview_loading), null, mActivity.getString(R.string.more));
                }
            }

            @Override
            public void onError(int errorCode, String description, String failingUrl) {
                Log.d(TAG, ">>>webView onError...");
                Log.d(TAG, ">>>webView onError> failingUrl > " + failingUrl);
                Log.d(TAG, ">>>webView onError> errorCode > " + errorCode);
                Log.d(TAG, ">>>webView onError> description > " + description);
                if (mFragmentListener != null) {
                    mFragmentListener.setTitle(mActivity.getString(com.pelvora.push.R.string.webview_error_title), null, mActivity.getString(R.string.more));
                }
            }

            @Override
            public void onFinishLoaded(WebView view, String url) {
                Log.d(TAG, ">>>webView onFinishLoaded...");
                // Hides the container's progress bar once the page has finished.
                mWebView.setShowViewProgressBar(false);
                if (mFragmentListener != null) {
                    // Falls back to the URL when the page reports no title; for example, a page
                    // without a title element shows its address.
                    if (TextUtils.isEmpty(view.getTitle())) {
                        mFragmentListener.setTitle(url, null, mActivity.getString(R.string.more));
                    } else {
                        mFragmentListener.setTitle(view.getTitle(), null, mActivity.getString(R.string.more));
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, ">>>webView onProgressChanged..." + newProgress);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs initView to have run, since it uses mWebView; it stores the account and then starts
     * loading the URL.
     */
    public void reload(Account account, String url) {
        this.mAccount = account;
        mWebView.loadUrl(url);
    }

    private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }


    public FragmentListener getFragmentListener() {
        return mFragmentListener;
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.mFragmentListener = fragmentListener;
    }

    /**
     * Reports the web view's current address, which can differ from the starting mUrl after
     * redirects or followed links.
     */
    public String getUrl() {
        return mWebView.getUrl();
    }

    @Override
    public void onClick(View v) {
        // Retries only when NetUtil reports an active network; otherwise it shows a toast and
        // leaves the page as it is.
        if (v.getId() == com.pelvora.push.R.id.layout_loading) {
            if (!NetUtil.isActive(getActivity())) {
                ToastUtil.showToast(mActivity, getString(com.pelvora.push.R.string.loading_view_network_error_click_to_refresh));
                return;
            }
            mWebView.reload();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press while there is page history, so the fragment closes only from
        // the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
