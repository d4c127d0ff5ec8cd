/*
 * Drives single-sign-on login for a mail domain inside a WebView. Setting the domain starts a
 * background thread that picks a stored server config and records its URL. It then asks the
 * server's unauthenticated app settings for an MFA page and loads that page, or serverURL +
 * "/client/iam/login", with device parameters. The page answers through the "iamauth" JavaScript
 * bridge with JSON credentials: a known email is just made the default account, while a new one
 * goes through personal info, app settings and mail login, in that order. serverURL,
 * fecthedConfig, mIAMURL and mPageUrl are shared across these steps, and the one progress dialog
 * shows the current stage.
 */
package net.cynefen.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ViewUtils;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cynefen.LoginHelper;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.account.ServerMapRes;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.config.MailServerConfig;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.MailAccount;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * initView must run before initData, because initData configures the WebView that initView looks
 * up; the dialog helpers do nothing until initData has built the dialog.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Argument keys read by decodeArguments; the caller puts the login URL and domain into the
     * fragment's Bundle under these names.
     */
    public static String LOGIN_URL = "LOGIN_URL";
    public static String LOGIN_DOMAIN = "LOGIN_DOMAIN";
    private static final int mLayoutId = R.layout.fragment_login;
    private WebView mWebView;
    /**
     * Starts as the URL from the arguments, then loadWebview overwrites it with the full page URL
     * plus query. The bridge check uses it, and it is stored per email domain after a login.
     */
    private String mIAMURL;
    /** The page the web view shows now, written on the UI thread and read by the bridge. */
    private volatile String mPageUrl;
    private MailManager mMailManager;
    private MaterialDialog mMaterialProgressDialog;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    private String TAG = LoginFragment.class.getSimpleName();
    private String mDomain;
    private Account mAccount;
    /**
     * Server config chosen while probing; replaced when the signed-in email belongs to another
     * domain, and used as the fallback server config when app settings cannot be fetched.
     */
    private MailServerConfig fecthedConfig;
    /**
     * Base URL of the mail server; written on worker threads and used to build the fallback login
     * page URL.
     */
    public String serverURL;
    private LoginListener loginListener;
    /**
     * Number of mail-login retries already made; loginFail uses it to allow three retries before
     * going back to the login page.
     */
    private int imapRetry = 0;
    private AccountManager mAccountManager;
    private List<Account> listAccount;
    /**
     * Emails of all stored accounts, collected in the bridge callback to test whether the
     * signed-in email already has an account.
     */
    private List<String> listEmail = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return mLayoutId;
    }

    @Override
    public void decodeArguments() {
        // Both keys are optional; a missing bundle or key leaves the matching field as it was,
        // null on first use.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(LOGIN_URL)) {
                mIAMURL = bundle.getString(LOGIN_URL);
            }
            if (bundle.containsKey(LOGIN_DOMAIN)) {
                mDomain = bundle.getString(LOGIN_DOMAIN);
            }

        }
    }

    @Override
    public void initView(View root) {
        mWebView = root.findViewById(R.id.login_webview);

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        mMailManager = MailManager.getInstance(mContext);

        // The dialog is not cancelable, so the user cannot close it while a background step is
        // still running.
        mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(mContext, getString(R.string.logining), true);
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        mMaterialProgressDialog.setCancelable(false);


        WebSettings webSetting = mWebView.getSettings();
        // JavaScript must be on, or the login page cannot call the "iamauth" bridge that delivers
        // the credentials.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置此属性，任意比例缩放。大视图模式
        webSetting.setUseWideViewPort(true);
        //和setUseWideViewPort(true)一起解决网页自适应问题
        webSetting.setLoadWithOverviewMode(true);
        //是否支持缩放
        webSetting.setSupportZoom(true);
        //使用缩放控件
        webSetting.setBuiltInZoomControls(true);
        //隐藏缩放控件
        webSetting.setDisplayZoomControls(false);
        //按缓存有效期决定是否从网络加载
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");

        // Lets login pages set cookies for other hosts; the call exists only from API 21, hence
        // the version check inside.
        setAcceptThirdPartyCookies();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the new page before anything else so the bridge check compares against
                // the page now loading.
                mPageUrl = url;

                // A URL containing "strategy.html" reopens the dialog with the security-auth text
                // until the page finishes.
                if (url.contains("strategy.html")) {
                    dialodShow();
                    setdialodTitle(R.string.security_iam_auth);
                }


                Log.i("onPageStarted", ">>>> " + url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                Log.i("finish", ">>>> " + url);
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("proServerUrl  webview加载完成", ">>>> " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
                        // The dialog stays up for any URL containing "api/iam/sso"; every other
                        // finished page closes it.
                        if (!url.contains("api/iam/sso")) {
                            dialodDismiss();
                        }

                    }

                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("onReceivedError", ">>>> " + error.getDescription().toString());
                // Any failed resource request closes the dialog and shows the network toast, not
                // only failures of the main page.
                dialodDismiss();
                ToastUtil.showToast(mContext, "页面加载失败，请检查网络环境或者联系管理员");
            }

            @Override

            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                Log.e("web", ">>>> 页面加载ssl onReceivedSslError = " + error.toString());
                // 证书无效时拒绝加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i("重定向监听地址web_ima", ">>>> " + request.getUrl().toString());//重定向后的地址


                // Only logs the redirect; returning the default lets the WebView follow it itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

    }

    /**
     * Does nothing below API 21; on newer versions third-party cookies are accepted for this
     * WebView only.
     */
    public final void setAcceptThirdPartyCookies() {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("--Main--", "当前屏幕为横屏");
        } else {
            Log.i("--Main--", "当前屏幕为竖屏");
        }

        // Reloads the page shown now by running JavaScript in it after the rotation is logged.
        mWebView.loadUrl("javascript:window.location.reload(true)");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setmIAMURL(String mIAMURL) {
        this.mIAMURL = mIAMURL;
    }

    /**
     * Setting the domain starts the whole login flow at once, so any other arguments must be in
     * place before this call.
     */
    public void setmDomain(String domain) {
        this.mDomain = domain;
        proServerUrl();
    }


    /**
     * Shows the dialog, then on a worker thread takes the first config that exists in this order:
     * default, LAN, public. The first match wins; for example, with a default config the LAN and
     * public ones are never checked. serverUrl is used exactly as stored, with no scheme added.
     */
    private void proServerUrl() {
        dialodShow();
        setdialodTitle(R.string.iam_config_load);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("pick_domain", mDomain);
                Log.i("proServerUrl  开始", " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
                if (MailConfigManager.getInstance().havedefultConfig(mDomain)) {
                    MailServerConfig config = MailConfigManager.getInstance().loadMailDefaultConfig(mDomain);
                    serverURL = config.serverUrl;
                    getIAMSetting(config);
                } else if (MailConfigManager.getInstance().haveLanConfig(mDomain)) {
                    MailServerConfig config = MailConfigManager.getInstance().loadMailConfig(mDomain);
                    serverURL = config.serverUrl;
                    getIAMSetting(config);
                } else if (MailConfigManager.getInstance().havePubConfig(mDomain)) {
                    MailServerConfig config = MailConfigManager.getInstance().reloadMailConfig(mDomain);
                    serverURL = config.serverUrl;
                    getIAMSetting(config);
                } else {
                    // No config exists for the domain, so the toast is shown and no page is
                    // loaded.
                    ToastUtil.showToast(mContext, getString(R.string.service_configuration));
                    RenewWebview(mContext);
                }
            }
        }).start();
    }


    private void probeDefaultServerUrl(String domain) {
        MailServerConfig config = MailConfigManager.getInstance().loadMailDefaultConfig(domain);
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (LoginHelper.fetchServerUrlActive("https://" + config.serverUrl)) {
                    serverURL = "https://" + config.serverUrl;
                    getIAMSetting(config);
                } else if (LoginHelper.fetchServerUrlActive("http://" + config.serverUrl)) {
                    serverURL = "http://" + config.serverUrl;
                    getIAMSetting(config);
                } else {
                    ToastUtil.showToast(mContext, getString(R.string.service_configuration));
                    RenewWebview(mContext);
                }
            }
        }.start();

    }


    /**
     * Same https-then-http probe as for the default config, but when the LAN host answers on
     * neither scheme it moves on to the public config, if one exists.
     */
    private void probeLanServerUrl(String domain) {
        MailServerConfig config = MailConfigManager.getInstance().loadMailConfig(domain);
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (LoginHelper.fetchServerUrlActive("https://" + config.serverUrl)) {
                    serverURL = "https://" + config.serverUrl;
                    getIAMSetting(config);
                } else if (LoginHelper.fetchServerUrlActive("http://" + config.serverUrl)) {
                    serverURL = "http://" + config.serverUrl;
                    getIAMSetting(config);
                } else {
                    //局域网地址不可用时，改用公网配置
                    if (MailConfigManager.getInstance().havePubConfig(domain)) {
                        MailServerConfig config=  MailConfigManager.getInstance().reloadMailConfig(domain);
                        // The public probe starts yet another thread; this thread ends right
                        // after.
                        probePubServerUrl(config);
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.service_configuration));
                        RenewWebview(mContext);
                    }
                }
            }
        }.start();

    }


    /**
     * Takes a config already loaded by the caller and probes its host with https, then http, on a
     * new thread.
     */
    private void probePubServerUrl(MailServerConfig config) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (LoginHelper.fetchServerUrlActive("https://" + config.serverUrl)) {
                    serverURL = "https://" + config.serverUrl;
                    getIAMSetting(config);
                } else if (LoginHelper.fetchServerUrlActive("http://" + config.serverUrl)) {
                    serverURL = "http://" + config.serverUrl;
                    getIAMSetting(config);
                } else {
                    ToastUtil.showToast(mContext, getString(R.string.service_configuration));
                    RenewWebview(mContext);
                }
            }
        }.start();

    }

    private void RenewWebview(Context context) {
    }

    /**
     * Stores the config, points the global email base URL at serverURL, and requests app settings
     * without a token. Page choice happens in parseNetworkResponse: a non-blank first entry of
     * server_map.mfalogin is loaded as is. An empty array, a missing key or a parse error throws
     * into the catch, which loads serverURL + "/client/iam/login".
     */
    private void getIAMSetting(MailServerConfig fecthedConfig) {

        setdialodTitle(R.string.security_iam_load);

        this.fecthedConfig = fecthedConfig;

        // The global is set before the request is made; onResponse clears it again through
        // resetAllBaseUrl.
        GlobalConstants.EMAIL_BASE_URL = serverURL;
        Log.i("proServerUrl  开始请求", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        Protocol.getInstance(mContext).getAppSettingNotToken(new VmailCallBack<Object>() {
            @Override
            public Object parseNetworkResponse(Response response, int id) {
                Log.i("proServerUrl  请求成功", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

                try {
                    JSONObject responseJson = JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                    JSONObject json = responseJson.getJSONObject("server_map");
                    Log.i(TAG, "iamServerConfigmfaurl>>>>>" + json.toString());

                    JSONArray mfaArray = json.getJSONArray("mfalogin");

                    if (org.apache.commons.lang3.StringUtils.isNotBlank(mfaArray.get(0).toString())) {
                        String mfaUrl = mfaArray.get(0).toString();
                        if (StringUtils.isNotBlank(mfaUrl)) {
                            loadWebview(mfaUrl);
                        } else {
                            loadWebview(serverURL + "/client/iam/login");
                        }

                    } else {
                        loadWebview(serverURL + "/client/iam/login");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadWebview(serverURL + "/client/iam/login");
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                setdialodTitle(R.string.security_iam_load);
                // A network failure still shows the default login page on serverURL, so the user
                // can sign in without the MFA page.
                loadWebview(serverURL + "/client/iam/login");
                Log.e(TAG, "getPersonalInfo>>>>>" + e.getMessage());
                Log.i("proServerUrl  请求失败", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

            }

            @Override
            public void onResponse(Object response, int id) {
                resetAllBaseUrl();
            }
        });


    }


    /**
     * The parameter is a full page URL, not a domain. With device id D, device name "My Phone" and
     * no stored secret, the result is
     * URL?device_id=D&device_type=MOBILE_CLIENT&device=My%20Phone&update_devicekey=1. Only the
     * device name is URL-encoded.
     */
    private void loadWebview(String domain) {

        // 设备ID
        String deviceId = DeviceIdUtil.getDeviceId(mContext);
        // 设备名称
        String deivce = SystemTool.getDeviceName();
        // 本地没有设备密钥时要求服务端下发
        String devicekey = "";

        // A blank stored secret makes the server send a new device key in the callback JSON, which
        // is saved further down.
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {

            devicekey = "&update_devicekey=1";
        } else {
            devicekey = "&update_devicekey=0";
        }
        Log.i(TAG, "domain>>>>>" + domain);
        // 设置IAM服务器地址+参数
        mIAMURL = domain + "?" + "device_id=" + deviceId
                + "&device_type=MOBILE_CLIENT" + "&device=" + Uri.encode(deivce) + devicekey;

        Log.i("proServerUrl  开始加载webview", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        Log.i(TAG, "iamLoadurl>>>>>" + mIAMURL);

        // Adding the bridge and loading the page touch the WebView, so they are posted to the UI
        // thread; callers run on worker threads.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建Android与JS交互接口
                mWebView.addJavascriptInterface(new IAMResult(), "iamauth");
                // 显示IAM登录界面
                mPageUrl = mIAMURL;
                mWebView.loadUrl(mIAMURL);

            }
        });
    }

    /**
     * JS 接口：接收 IAM 登录成功后返回的认证信息
     *
     */
    public class IAMResult {

        /**
         * Bridge methods run on a WebView background thread, not the UI thread; this is why
         * mPageUrl is volatile and the UI work is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void loginSuccessCallback(String json) {
            // Calls from any page that LoginHelper.isPageOf does not accept for the login URL and
            // serverURL are dropped with no effect, and the dialog is left as it was.
            if (!LoginHelper.isPageOf(mPageUrl, mIAMURL, serverURL)) {
                return;
            }
            Log.d("loginSuccessCallback", ">>>> received");
            Log.i("proServerUrl  开始登录", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

            dialodDismiss();
            if (StringUtils.isNotBlank(json)) {
                // The JSON must carry "email"; "devicekey", "real_name" and "access_token" are
                // optional and may come back null.
                Map<String, String> authParms = JSONUtils.parseKeyAndValueToMap(json);
                String mEmail = authParms.get("email").trim();
                String devicekey = authParms.get("devicekey");
                String nickName= authParms.get("real_name");
                String accessToken = authParms.get("access_token");
                mAccountManager = AccountManager.getInstance(mContext);
                listAccount = mAccountManager.getAllAccounts();

                for (int i = 0; i < listAccount.size(); i++) {
                    listEmail.add(listAccount.get(i).getEmail());
                }
                // Known email: no server calls are made. The cookies are cleared, the stored
                // account gets the new token and becomes the default, and the one-argument
                // listener method is called.
                if (listEmail.contains(mEmail)) {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetAllBaseUrl();
                            Account account = mAccountManager.getAccountByEmail(mEmail);
                            account.setToken(accessToken);
                            mAccountManager.setDefaultAccount(account);
                            if (loginListener != null) {
                                loginListener.loginSuccess(account);

                            }
                        }
                    });

                } else {
                    //邮箱不属于当前域名时，改用默认配置的服务器地址
                    if (!mEmail.contains(mDomain)) {
                        MailServerConfig config;
                        config = MailConfigManager.getInstance().loadMailDefaultConfig(mEmail.substring(mEmail.indexOf("@") + 1));
                        serverURL = serverURL.replace(fecthedConfig.serverUrl, config.serverUrl);
                        fecthedConfig = config;
                    }

                    // Stores the login page URL under the email's domain, the text after '@';
                    // "user@corp" uses the key "corp".
                    GMMKV.encode(mEmail.substring(mEmail.indexOf("@") + 1), mIAMURL);
                    //登录和获取个人信息
                    mAccount = new Account(mContext, mEmail);
                    mAccount.setEmail(mEmail);
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(nickName)){
                        mAccount.setNickName(nickName);
                    }
                    mAccount.setToken(authParms.get("access_token"));
                    mAccount.setmServerUrl(serverURL);
                    mAccount.setIsHavemfa(true);
                    // The device key is saved, together with its email, only when the server sent
                    // one.
                    if (StringUtils.isNotBlank(devicekey)) {
                        Secret.getInstance().setEmail(mEmail);
                        Secret.getInstance().setSecret(devicekey);
                    }
                    // Starts the async personal-info, app-setting and mail-login chain; the cookie
                    // clearing below runs right away, without waiting for it.
                    getPersonalInfo(mAccount);
                    //收到正确的accesstoken就清除cookie
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                }
            } else {
                // A blank JSON only shows the toast; the dialog was already dismissed above, so
                // the user stays on the page.
                ToastUtil.showToast(mContext, getString(R.string.service_configuration));
            }
        }


    }

    /**
     * Reopens the dialog and fetches the user's info. A network error still continues to app
     * settings, with the contact and CardDAV modules switched on. On success the server's "1"/"0"
     * strings become booleans, and any error while reading them ends the chain with a toast.
     */
    private void getPersonalInfo(Account account) {
        dialodShow();

        setdialodTitle(R.string.load_your_info);
        Log.i("proServerUrl  开始获取信息", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        Protocol.getInstance(mContext).getSelfInfo(account, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                JSONObject jsonObject = JSONObject.parseObject(new String(response.body().bytes(), "utf-8"));
                return jsonObject.getJSONObject("info");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e(TAG, "getPersonalInfo>>>>>" + e.getLocalizedMessage());
                account.setIsContactModule(true);
                account.setHas_carddav(true);
                getAppSetting(account);

            }

            @Override
            public void onResponse(JSONObject jsonObject, int id) {
                try {

                    account.setNickName(jsonObject.getString("real_name"));
                    // Each flag counts as true only for the exact string "1"; a missing
                    // has_mailrecall, has_carddav or has_caldav throws and lands in the catch.
                    account.setHas_mailrecall((jsonObject.getString("has_mailrecall").equals("1")) ? true : false);
                    account.setHas_carddav((jsonObject.getString("has_carddav").equals("1")) ? true : false);

                    account.setHas_caldav((jsonObject.getString("has_caldav").equals("1")) ? true : false);
                    if (jsonObject.containsKey("has_clouddisk")) {
                        // has_clouddisk is optional; when the key is absent, the disk module is
                        // switched off.
                        account.setIsDiskModule((jsonObject.getString("has_clouddisk").equals("1")) ? true : false);
                    } else {
                        account.setIsDiskModule(false);
                    }

                    // The main account email is real_acct_name@real_domain_name only when both
                    // parts are non-blank; otherwise the signed-in email is used.
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(jsonObject.getString("real_acct_name")) && org.apache.commons.lang3.StringUtils.isNotBlank(jsonObject.getString("real_domain_name"))) {
                        String mainEmail = jsonObject.getString("real_acct_name") + "@" + jsonObject.getString("real_domain_name");
                        account.setMainAccountEmail(mainEmail);
                    } else {
                        account.setMainAccountEmail(mAccount.getEmail());
                    }


                    Log.i(TAG, "getPersonalInfo>>>>>" + jsonObject.toString());
                    getAppSetting(account);

                } catch (Exception e) {
                    Log.e(TAG, "getPersonalInfo>>>>>" + e.getLocalizedMessage());
                    mMaterialProgressDialog.dismiss();
                    ToastUtil.showToast(mContext, e.getLocalizedMessage());
                }


            }
        });

    }

    /**
     * The work is done in parseNetworkResponse, so onResponse is left empty. A valid server_map
     * fills the ServerConfig instance, sets it on the account and goes on to mail login; a parse
     * failure stops with a toast. A network error instead uses fecthedConfig and still goes on to
     * mail login.
     */
    private void getAppSetting(Account account) {

        setdialodTitle(R.string.load_your_servermap);
        Log.i("proServerUrl  开始获取配置", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

        Protocol.getInstance(mContext).getAppSetting(account, new VmailCallBack<Object>() {
            @Override
            public Object parseNetworkResponse(Response response, int id) {
                try {
                    JSONObject responseJson = JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                    JSONObject json = responseJson.getJSONObject("server_map");
                    Log.i(TAG, "iamconfig>>>>>" + json.toString());

                    ServerMapRes serverConfig = JSON.toJavaObject(json, ServerMapRes.class);
                    // The account gets the object returned by ServerConfig.getInstance() after it
                    // has been filled from the server map.
                    ServerConfig serverConfig2 = ServerConfig.getInstance();
                    serverConfig2.SetServerConfig(serverConfig);
                    account.setConfig(serverConfig2);
                    account.setIsContactModule(true);
                    mailLogin(account);
                } catch (Exception e) {
                    dialodDismiss();
                    ToastUtil.showToast(mContext, getString(R.string.service_configuration));
                    Log.e(TAG, "iamconfig>>>>>" + e.getMessage());
                }

                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "iamconfig>>>>>" + e.getMessage());
                ServerConfig serverConfig2 = ServerConfig.getInstance();
                serverConfig2.SetServerConfig(fecthedConfig);
                account.setConfig(serverConfig2);
                mailLogin(account);
            }

            @Override
            public void onResponse(Object response, int id) {

            }
        });


    }


    /**
     * Starts mail login for the account. The controller fetches IMAP/SMTP settings through
     * LoginHelper only when the account has no token or no config; otherwise the settings already
     * on the account are used.
     */
    private void mailLogin(Account account) {

        Log.i("proServerUrl  开始验证imap", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        setdialodTitle(R.string.security_imap_auth);

        mMailManager.login(account, new MailManager.LoginProcessController() {
            @Override
            public void setImapSmtpSetting(MailAccount mailAccount) {
                if (StringUtils.isEmpty(account.getToken()) || account.getConfig() == null) {
                    LoginHelper.fetchServerSetting(mailAccount);

                }
            }

            @Override
            public void onLoginSuccess(MailAccount mailAccount) {
                loginSuccess(mailAccount);
                // A success resets the counter so the next login starts with a full set of
                // retries.
                imapRetry = 0;

            }

            @Override
            public void onLoginFail(MailAccount mAccount, String method, final String message) {
                loginFail(mAccount, message);
            }
        });

    }

    /**
     * Passes both the mail account from the login and the Account built in the bridge callback to
     * the listener.
     */
    private void loginSuccess(MailAccount account) {
        Log.i("proServerUrl  完成登录", "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

        if (loginListener != null) {
            loginListener.loginSuccess(account, mAccount);

        }
    }

    /**
     * Retries with mAccount, so the first attempt plus three retries makes four in all. After the
     * fourth failure the counter is reset, the dialog closes and the page is reloaded from
     * serverURL itself, not from the /client/iam/login path. The global URLs are then cleared and
     * the server's message is shown.
     */
    private void loginFail(MailAccount account, String message) {

        if (imapRetry < 3) {
            imapRetry++;
            mailLogin(mAccount);

        } else {
            imapRetry = 0;
            dialodDismiss();
            loadWebview(serverURL);
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetAllBaseUrl();
                    ToastUtil.showToast(mContext, message);
                }
            });



        }
    }

    /**
     * Clears the five global base URLs, so the next flow sets them again from the chosen server.
     */
    private void resetAllBaseUrl() {
        GlobalConstants.EMAIL_BASE_URL = null;
        GlobalConstants.DISK_BASE_URL = null;
        GlobalConstants.BASE_PUSH_URL = null;
        GlobalConstants.BASE_WEBDAV_URL = null;
        GlobalConstants.BASE_MFA_URL = null;

    }

    /**
     * Posted to the UI thread because most callers run on worker or bridge threads; it does
     * nothing before initData has built the dialog.
     */
    private void setdialodTitle(int textId) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null) {
                    mMaterialProgressDialog.setContent(textId);

                }

            }
        });
    }

    /**
     * Shows the dialog only if it is not already showing, so repeated calls from several steps add
     * nothing.
     */
    private void dialodShow() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null && !mMaterialProgressDialog.isShowing()) {
                    mMaterialProgressDialog.show();
                }

            }
        });

    }

    /**
     * Dismisses the dialog only while it is showing, so several steps can each call this without
     * error.
     */
    private void dialodDismiss() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null && mMaterialProgressDialog.isShowing()) {
                    mMaterialProgressDialog.dismiss();
                }

            }
        });

    }

    /**
     * The listener receives both login results: the one-argument form for an existing account and
     * the two-argument form after a new mail login.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }


}
