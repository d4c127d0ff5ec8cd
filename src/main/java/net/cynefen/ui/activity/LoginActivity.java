/*
 * Runs mail-account sign-in through a web identity page shown in a WebView. The user picks a mail
 * domain, or arrives with one whose page URL was saved earlier. A background thread resolves that
 * domain to a server config and fetches the app settings that name the login page, and loadWebview
 * opens it with device query parameters. The page answers through two JavaScript bridges: one
 * hands back the account JSON, which starts the chain getPersonalInfo, getAppSetting, mailLogin,
 * loginSuccess or loginFail; the other starts SSO. serverURL, fecthedConfig, mAccount and the
 * GlobalConstants base URLs are shared along this chain, so each step relies on the ones before it
 * having set them.
 */
package net.cynefen.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalix.sdk.sso.SsoApi;
import com.daltalix.sdk.sso.SsoCallback;
import com.daltalix.sdk.sso.SsoError;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.LoginHelper;
import net.cynefen.ShareFileUtils;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.account.ServerMapRes;
import net.cynefen.ares.framework.base.BaseActivity;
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
import net.cynefen.http.MultifactorProtocol;
import net.cynefen.ui.adapter.ListPickDomainAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the picker/web-page screen state and the dialog that the network steps retitle as they
 * progress; the progress helpers at the end move every dialog change onto the UI thread.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Filled from every stored account on each success callback and used only to test whether the
     * returned email already exists.
     */
    private List<String> listEmail = new ArrayList<String>();
    String iamurl;
    /** The page the web view shows now and the IAM page the app loaded, for the bridge's check. */
    private volatile String pageUrl;
    /**
     * URL the app itself loaded (from loadWebview or the saved per-domain URL); passed with
     * pageUrl and serverURL to LoginHelper.isPageOf before either bridge acts.
     */
    private String bridgeUrl;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    private MaterialDialog mMaterialProgressDialog;
    /**
     * Every known account, re-read on each success callback to fill listEmail.
     */
    private List<Account> listAccount;
    private Boolean isShowChanges, isAddaccount;
    private MailManager mMailManager;
    private List list;

    /**
     * Initializes the SSO SDK with the application; sso() later creates a login instance from the
     * same SDK.
     */
    public static void ManufacturerCustomizedInitialization(Application application) {
        SsoApi.init(application);
    }



    private static String TAG = "LoginActivity";
    private WebView web_ima;
    private ImageView tv_iam_back;
    private TextView tv_iam_qiehuan,tv_iam_title;
    private AccountManager mAccountManager;
    private ListView liv_pickdomain;
    /**
     * Counts failed mail logins for one account; loginFail retries while it is below 3, and a
     * success or the final failure resets it to 0.
     */
    private int imapRetry = 0;
    private Account mAccount;
    private FrameLayout lin_web;
    String domainlogin;


    /**
     * The page is reloaded on every rotation, after the orientation is logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 检测屏幕的方向：纵向或横向   横屏
        if (newConfig.orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("--Main--", "当前屏幕为横屏");
        } else {
            Log.i("--Main--", "当前屏幕为竖屏");

        }
// Runs location.reload(true) inside the page, so the identity page redraws for the new width while
// the WebView itself is kept.
web_ima.loadUrl("javascript:window.location.reload(true)");
    }

    /**
     * Exposed to the page as "iamauth"; the page calls loginSuccessCallback with a JSON string
     * once identity login succeeds. Bridge methods run on a WebView thread, not the UI thread,
     * hence the runOnUiThread below.
     */
    public class IAMResult {
        @JavascriptInterface
        public void loginSuccessCallback(String result) {
            // Calls from any page that LoginHelper.isPageOf does not accept for the current page,
            // the loaded bridge URL and serverURL are ignored.
            if (!LoginHelper.isPageOf(pageUrl, bridgeUrl, serverURL)) {
                return;
            }

            Log.d("loginSuccessCallback", "received");
            Log.i("proServerUrl  开始登录","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

            dialodDismiss();

            if (StringUtils.isNotBlank(result)) {
                Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
                final String mEmail = map.get("email").trim();
                final String devicekey = map.get("devicekey");
                final String real_name = map.get("real_name");
                final String access_token = map.get(("access_token"));
                mAccountManager = AccountManager.getInstance(getApplicationContext());
                listAccount = mAccountManager.getAllAccounts();
                // Appends every time the callback fires, so repeated callbacks add the same emails
                // again; only the contains test below reads the list.
                for (int i = 0; i < listAccount.size(); i++) {
                    listEmail.add(listAccount.get(i).getEmail());
                }
                // Known account: cookies are cleared so the next page visit starts a new web
                // session, then that account gets the new token, becomes default and the main
                // screen opens.
                if (listEmail.contains(mEmail)) {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            // Clears the base URLs set for this login attempt before the main
                            // screen starts.
                            resetAllBaseUrl();
                            Account tAccount = mAccountManager.getAccountByEmail(mEmail);
                            tAccount.setToken(access_token);
                            mAccountManager.setDefaultAccount(tAccount);
                            MainActivity.actionMainforadd(LoginActivity.this,true);
                        }
                    });
                } else {

                    // domain is set only when the user picked from the list; if the returned email
                    // belongs to another domain, that domain's default config replaces the fetched
                    // one.
                    if (domain != null && !mEmail.contains(domain)){
                        // 不是同域名登录
                        MailServerConfig config = MailConfigManager.getInstance().loadMailDefaultConfig(mEmail.substring(mEmail.indexOf("@") + 1));
                        serverURL = serverURL.replace(fecthedConfig.serverUrl, config.serverUrl);
                        fecthedConfig = config;
                    }
                    GMMKV.encode(mEmail.substring(mEmail.indexOf("@") + 1), iamurl);
                    mAccount = new Account(getBaseContext(), mEmail);
                    mAccount.setEmail(mEmail);
                    if (StringUtils.isNotBlank(real_name)) {
                        mAccount.setNickName(real_name);
                    }
                    mAccount.setToken(map.get(("access_token")));

                    // Uses serverURL after any cross-domain rewrite above.
                    mAccount.setmServerUrl(serverURL);
                    mAccount.setIsHavemfa(true);

                    // A devicekey is returned when the page was asked to issue one
                    // (update_devicekey=1 in loadWebview); it is stored with its email in the
                    // Secret singleton.
                    if (StringUtils.isNotBlank(devicekey)) {
                        Secret.getInstance().setEmail(mEmail);
                        Secret.getInstance().setSecret(devicekey);

                    }

                    // Starts the profile, settings and mail-login chain that finally reaches
                    // loginSuccess or loginFail.
                    getPersonalInfo(mAccount);
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                }
            }
            else {
                ToastUtil.showToast(LoginActivity.this,getString(R.string.service_configuration));
            }
        }
    }

    /**
     * Exposed to the page as "initSafetyToken"; a call from an accepted page starts SSO login
     * through the SDK.
     */
    public class SafeResult{
        @JavascriptInterface
        public void initSafetyToken(String message) {
            // Same page check as loginSuccessCallback.
            if (!LoginHelper.isPageOf(pageUrl, bridgeUrl, serverURL)) {
                return;
            }
            Log.i("initSafetyToken", message);
            sso();
        }
    }

    /**
     * Static entry point; the three values travel as intent extras read back in initData.
     */
    public static void actionLogin(Context context, Boolean ISSHOW_CHANGE, Boolean ISSHOW_ADDTITLE, String maildomain) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("ISSHOW_CHANGE",ISSHOW_CHANGE);
        intent.putExtra("ISSHOW_ADDTITLE",ISSHOW_ADDTITLE);
        intent.putExtra("DOMAIN",maildomain);
        // When set, the login screen becomes the only activity in a new task, clearing whatever
        // was there.
        if (ISSHOW_CHANGE){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        }
        context.startActivity(intent);
    }

    /**
     * setAcceptThirdPartyCookies exists only from Lollipop on, so older releases keep the WebView
     * default.
     */
    public final void setAcceptThirdPartyCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_ima, true);
        }
    }

    /**
     * Starts on the domain picker with the web area and its switch link hidden; initData may
     * change this when a DOMAIN extra is present.
     */
    @Override
    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        web_ima = findViewById(R.id.web_ima);
        tv_iam_qiehuan = findViewById(R.id.tv_iam_qiehuan);
        tv_iam_title = findViewById(R.id.tv_iam_title);
        liv_pickdomain = findViewById(R.id.liv_pickdomain);
        tv_iam_back = findViewById(R.id.tv_iam_back);
        lin_web = findViewById(R.id.lin_web);
        lin_web.setVisibility(View.GONE);
        liv_pickdomain.setVisibility(View.VISIBLE);
        tv_iam_qiehuan.setVisibility(View.GONE);
        // Clears the global base URLs so a fresh domain can be chosen on the next visit, then
        // closes.
        tv_iam_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 解除了域名地址，可以重新选择域名地址
                resetAllBaseUrl();
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_ima;
    }

    /**
     * Reads the launch extras, builds the non-cancelable progress dialog used by every later step,
     * configures the WebView and its client, fills the domain list and, if a DOMAIN extra is
     * present, opens that domain's saved page.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        isShowChanges = intent.getBooleanExtra("ISSHOW_CHANGE", false);
        isAddaccount = intent.getBooleanExtra("ISSHOW_ADDTITLE", false);
        domainlogin = intent.getStringExtra("DOMAIN");
        mMailManager = MailManager.getInstance(this);
        mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(this,getString(R.string.logining),true);
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        mMaterialProgressDialog.setCancelable(false);

        // A DOMAIN extra starts the screen in web mode with the switch link shown.
        if (StringUtils.isNotBlank(domainlogin)){
            lin_web.setVisibility(View.VISIBLE);
            tv_iam_qiehuan.setVisibility(View.VISIBLE);
            liv_pickdomain.setVisibility(View.GONE);
            tv_iam_title.setText(R.string.login_iam_auth);
        }

        // Runs after the block above, so its title replaces the auth title until onPageFinished
        // sets it again.
        if(isAddaccount){
            tv_iam_back.setVisibility(View.VISIBLE);
            tv_iam_title.setText("添加帐号");
        }else {
            tv_iam_back.setVisibility(View.GONE);
            tv_iam_title.setText(R.string.login_iam_pickdomain);
        }



        WebSettings webSettings = web_ima.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        setAcceptThirdPartyCookies();
            // The client drives screen state from page events: started pages update pageUrl,
            // finished pages show the web area, errors return to the domain list.
            web_ima.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    // Keeps the bridge check tied to whichever page is loading now, including
                    // after redirects.
                    pageUrl = s;
                    // Reaching strategy.html opens the progress dialog with the security-auth
                    // message; onPageFinished closes it again.
                    if (s.contains("strategy.html")) {
                        dialodShow();
                        setdialodTitle(R.string.security_iam_auth);
                    }

                    Log.i("onPageStarted", ">>>> " + s);
                }

                // Called on the UI thread; the runOnUiThread wrapper then runs at once.
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    Log.i("finish", ">>>> " + s);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("proServerUrl  webview加载完成",">>>> "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

                            lin_web.setVisibility(View.VISIBLE);
                            tv_iam_qiehuan.setVisibility(View.VISIBLE);
                            liv_pickdomain.setVisibility(View.GONE);
                            tv_iam_title.setText(R.string.login_iam_auth);
                            // The dialog stays open while the SSO endpoint is loaded, so it spans
                            // the step that follows.
                            if (!s.contains("api/iam/sso")){
                                dialodDismiss();
                            }
                        }
                    });
                }

                // Any reported load error sends the user back to the domain list with a toast.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    Log.e("onReceivedError", ">>>> "+error.getDescription().toString());

                    dialodDismiss();
                    liv_pickdomain.setVisibility(View.VISIBLE);
                    tv_iam_qiehuan.setVisibility(View.GONE);
                    lin_web.setVisibility(View.GONE);
                    tv_iam_title.setText(R.string.login_iam_pickdomain);
                    ToastUtil.showToast(LoginActivity.this,"页面加载失败，请检查网络环境或者联系管理员");

                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // 证书校验失败时不继续加载
                    Log.e("web", ">>>> 页面加载ssl onReceivedSslError = "+sslError.toString());
                    // Cancelling stops the load on a certificate error; the page is not shown.
                    sslErrorHandler.cancel();
                }

                // Only logs; returning the default lets the WebView follow the redirect itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Log.i("重定向监听地址web_ima", ">>>> "+request.getUrl().toString());
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        // Switch link: returns to the domain list without unloading the page.
        tv_iam_qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liv_pickdomain.setVisibility(View.VISIBLE);
                tv_iam_qiehuan.setVisibility(View.GONE);
                lin_web.setVisibility(View.GONE);
                tv_iam_title.setText(R.string.login_iam_pickdomain);
            }
        });
        // Raw list of domain suffixes; its items are cast to String on click.
        list = MailConfigManager.getInstance().getMailSuffix();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pickfoot_button,null);
        Button btn_share_log = view.findViewById(R.id.btn_share_log);
        // The footer is added before setAdapter, the order older ListView releases require.
        liv_pickdomain.addFooterView(view);
        btn_share_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ShareFileUtils.getInstance(LoginActivity.this).shareFile(ShareFileUtils.getInstance(LoginActivity.this).ZipFolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        liv_pickdomain.setAdapter(new ListPickDomainAdapter(LoginActivity.this, list));
        liv_pickdomain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Starts config resolution for the tapped domain.
                proServerUrl((String) list.get(i));
            }
        });


        // With a DOMAIN extra both bridges are registered before loadUrl, so they exist on the
        // page that load produces.
        if (StringUtils.isNotBlank(domainlogin)){
        web_ima.addJavascriptInterface(new IAMResult(),"iamauth");
        web_ima.addJavascriptInterface(new SafeResult(),"initSafetyToken");
        if (StringUtils.isNotBlank(GMMKV.decodeString(domainlogin,""))){
            pageUrl = bridgeUrl = GMMKV.decodeString(domainlogin,"");
            web_ima.loadUrl(bridgeUrl);
        }else {
            liv_pickdomain.setVisibility(View.VISIBLE);
            tv_iam_qiehuan.setVisibility(View.GONE);
            lin_web.setVisibility(View.GONE);
            tv_iam_title.setText(R.string.login_iam_pickdomain);

        }


        }
    }

    /**
     * The dialog is dismissed before the window goes; runOnUiThread runs it at once on this
     * thread.
     */
    @Override
    protected void onDestroy() {
        dialodDismiss();
        super.onDestroy();
    }
    public String serverURL,domain;

    /**
     * Shows the dialog, then on a new thread tries config sources in a fixed order (default, LAN,
     * public) and hands the first match to getIAMSetting.
     */
    private void proServerUrl(final String domain) {
        dialodShow();
        setdialodTitle(R.string.iam_config_load);
        this.domain=domain;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("pick_domain",domain);
                Log.i("proServerUrl  开始"," "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

                if (MailConfigManager.getInstance().havedefultConfig(LoginActivity.this.domain)) {
                    MailServerConfig config = MailConfigManager.getInstance().loadMailDefaultConfig(LoginActivity.this.domain);
                    serverURL = config.serverUrl;
                    getIAMSetting(config);
                } else if (MailConfigManager.getInstance().haveLanConfig(LoginActivity.this.domain)) {
                    MailServerConfig config = MailConfigManager.getInstance().loadMailConfig(LoginActivity.this.domain);
                    serverURL = config.serverUrl;
                    getIAMSetting(config);
                } else if (MailConfigManager.getInstance().havePubConfig(LoginActivity.this.domain)) {
                    MailServerConfig config = MailConfigManager.getInstance().reloadMailConfig(LoginActivity.this.domain);
                    serverURL = config.serverUrl;
                    getIAMSetting(config);
                } else {
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
                    RenewWebview(LoginActivity.this);
                }
            }
        }).start();

    }


    /**
     * Loads the domain's default config, then on a new thread tries HTTPS before HTTP; the first
     * URL LoginHelper.fetchServerUrlActive accepts becomes serverURL with its scheme.
     */
    private void probeDefaultServerUrl(String domain) {
        this.domain=domain;
        final MailServerConfig config = MailConfigManager.getInstance().loadMailDefaultConfig(this.domain);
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
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
                    RenewWebview(LoginActivity.this);
                }
            }
        }.start();

    }

    /**
     * Same HTTPS-then-HTTP probe for the LAN config, but when neither answers it tries the public
     * config through probePubServerUrl before giving up.
     */
    private void probeLanServerUrl(String domain) {
        this.domain=domain;
        final MailServerConfig config = MailConfigManager.getInstance().loadMailConfig(this.domain);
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
                    if (MailConfigManager.getInstance().havePubConfig(LoginActivity.this.domain)) {
                        MailServerConfig config1 = MailConfigManager.getInstance().reloadMailConfig(LoginActivity.this.domain);
                        probePubServerUrl(config1);
                    } else {
                        ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
                        RenewWebview(LoginActivity.this);
                    }
                }
            }
        }.start();

    }

    /**
     * Probes an already loaded config; the caller picks the config.
     */
    private void probePubServerUrl(final MailServerConfig config) {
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
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.service_configuration));
                    RenewWebview(LoginActivity.this);
                }
            }
        }.start();

    }



    /**
     * Config behind the current serverURL; getAppSetting falls back to it when the settings
     * request fails.
     */
    private MailServerConfig fecthedConfig;

    /**
     * Runs on the caller's thread, which in the shown callers is a background thread, so dialog
     * changes go through setdialodTitle.
     */
    private void getIAMSetting(MailServerConfig fecthedConfig) {
       setdialodTitle(R.string.security_iam_load);
        this.fecthedConfig = fecthedConfig;
        // Published as the global mail base URL before the token-free settings request is issued.
        GlobalConstants.EMAIL_BASE_URL = serverURL;
        Log.i("proServerUrl  开始请求","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        Protocol.getInstance(LoginActivity.this).getAppSettingNotToken(new VmailCallBack() {

            @Override
            public Object parseNetworkResponse(Response response, int id) {
                Log.i("proServerUrl  请求成功","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
                try {
                    String ret = new String(response.body().bytes(), "utf-8");
                    final JSONObject server_map = JSON.parseObject(ret).getJSONObject("server_map");
                    Log.i(TAG, "iamServerConfigmfaurl" + ">>>>>" + server_map.toString());
                    final JSONArray mfalogin = server_map.getJSONArray("mfalogin");
                    String s = (mfalogin != null && !mfalogin.isEmpty() && mfalogin.get(0) != null) ? mfalogin.get(0).toString() : null;
                    if (StringUtils.isNotBlank(s)) {
                        loadWebview(s);
                    } else {

                        // Default page: serverURL + "/client/iam/login", also used on parse and
                        // network errors.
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
                loadWebview(serverURL + "/client/iam/login");
                Log.e(TAG, "getPersonalInfo" + ">>>>>" + e.getMessage());
                Log.i("proServerUrl  请求失败","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

            }

            // Clears the global base URLs once the callback completes.
            @Override
            public void onResponse(Object response, int id) {
                resetAllBaseUrl();


            }
        });

    }


    /**
     * Appends device query parameters to the page URL and loads it on the UI thread; callers may
     * be on any thread.
     */
    private void loadWebview(String server) {

        String deviceId = DeviceIdUtil.getDeviceId(this);
        String deviceName = SystemTool.getDeviceName();
        // update_devicekey=1 when no device secret is stored yet, asking the page to return a
        // devicekey, otherwise 0.
        String isSaveKey = StringUtils.isBlank(Secret.getInstance().getSecret()) ? "&update_devicekey=1" : "&update_devicekey=0";
        Log.i(TAG, "domain" + ">>>>>" + server);
        iamurl = server + "?device_id=" + deviceId +
                "&device_type=" + "MOBILE_CLIENT" +
                "&device=" + Uri.encode(deviceName) + isSaveKey;
        Log.i("proServerUrl  开始加载webview","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        Log.i(TAG, "iamLoadurl" + ">>>>>" + iamurl);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web_ima.addJavascriptInterface(new IAMResult(), "iamauth");
                web_ima.addJavascriptInterface(new SafeResult(),"initSafetyToken");
                // Both fields are set before loadUrl so the bridge check accepts the page as soon
                // as it starts.
                pageUrl = bridgeUrl = iamurl;
                web_ima.loadUrl(iamurl);
            }
        });
    }

    @Override
    public void setListener() {

    }

    /**
     * Runs the SDK login; a ticket on success is exchanged at the server, failures and cancel only
     * show toasts.
     */
    private void sso() {
        SsoApi.createInstance().login(this, new SsoCallback() {

            @Override
            public void onSuccess(String ticket) {
                loadUserDetail(ticket);
                Log.e("安全令token", "received");
            }

            @Override
            public void onFail(SsoError ssoError) {
                ToastUtil.showToast(LoginActivity.this,ssoError.getCode()+"，"+ssoError.getMessage());
                // For this error code a second toast adds the safety-app message.
                if (ssoError.getCode().equals("SSO-ERROR-001")){
                    ToastUtil.showToast(LoginActivity.this,getString(R.string.iam_safe_context));
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(LoginActivity.this,"sso取消！");
            }


        });
    }
    /**
     * Posts the ticket with fixed device parameters to serverURL + "/api/iam/sso"; the reply body
     * and any error are only logged.
     */
    private void loadUserDetail(String ticket) {
        final String deviceId = DeviceIdUtil.getDeviceId(this);
        String deviceName = SystemTool.getDeviceName();
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket",ticket);
        params.put("device_id", deviceId);
        params.put("device_type", "MOBILE_CLIENT");
        params.put("device", deviceName);
        params.put("platform", "phone");
        params.put("update_devicekey", "1");

        MultifactorProtocol.getInstance(LoginActivity.this).getSSOlogin(params, serverURL + "/api/iam/sso", new VmailCallBack() {
            @Override
            public void onResponse(Object response, int id) {

            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String ret = new String(response.body().bytes(), "utf-8");
                Log.e("11111",ret);
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e("11111",e.getLocalizedMessage());
            }
        });


    }

    /**
     * resolveActivity is checked first, so startActivity runs only when some app can open the URL;
     * otherwise a toast is shown.
     */
    public static void openBrowser(Context context, final String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Log.d("openBrowser = ", intent.resolveActivity(context.getPackageManager()).getClassName());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            ToastUtil.showToast(context,"链接错误或无浏览器");
        }
    }

    /**
     * Two-button dialog: the positive button opens the safety-app download page in a browser, the
     * negative one only closes it.
     */
    private void showDilog() {

        String title = getString(R.string.iam_safe_title);
        String message = getString(R.string.iam_safe_context);
        String positive = getString(R.string.iam_safe_godown);
        String negative = getString(com.pelvora.push.R.string.dialog_cancel);

         DialogHelper.getInstance().showDialog(this, title, message, positive, negative, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                openBrowser(LoginActivity.this,"http://sso-download.example:5890/download-login.html");
                dialog.dismiss();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts a fresh login screen without extras, so it opens on the domain list, and finishes
     * this one.
     */
    private void RenewWebview(Context mContext) {
        startActivity(new Intent(mContext,LoginActivity.class));
        finish();
    }

    /**
     * 获取个人信息
     */
    private void getPersonalInfo(final Account account) {
        // First step after the page callback: loads the profile into the new account, then always
        // moves on to getAppSetting unless parsing the reply throws.
        dialodShow();
        setdialodTitle(R.string.load_your_info);
        Log.i("proServerUrl  开始获取信息","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));

        Protocol.getInstance(LoginActivity.this).getSelfInfo(account, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                String ret = new String(response.body().bytes(), "utf-8");
                JSONObject jsonObject = JSON.parseObject(ret);
                return jsonObject.getJSONObject("info");
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a failed request the contact and CardDAV modules default to on and the chain
                // continues.
                super.onError(call, e, id);
                Log.e(TAG, "getPersonalInfo" + ">>>>>" + e.getLocalizedMessage());
                account.setIsContactModule(true);
                account.setHas_carddav(true);
                getAppSetting(account);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {

                    account.setNickName(response.getString("real_name"));
                    // Flags come back as strings; only "1" means true. A missing flag yields null
                    // here, the exception is caught below and the chain stops with a toast.
                    account.setHas_mailrecall(response.getString("has_mailrecall").equals("1"));
                    account.setHas_carddav(response.getString("has_carddav").equals("1"));
                    account.setHas_caldav(response.getString("has_caldav").equals("1"));
                    // has_clouddisk is optional; when absent the disk module is off.
                    if (response.containsKey("has_clouddisk")){
                        account.setIsDiskModule((response.getString("has_clouddisk").equals("1")));
                    }else {
                        account.setIsDiskModule(false);
                    }

                    if (StringUtils.isNotBlank(response.getString("real_acct_name"))&&StringUtils.isNotBlank(response.getString("real_domain_name"))){
                        String mainMail = response.getString("real_acct_name")+"@"+response.getString("real_domain_name");
                        account.setMainAccountEmail(mainMail);
                    }else {
                        account.setMainAccountEmail(LoginActivity.this.mAccount.getEmail());
                    }

                    Log.i(TAG, "getPersonalInfo" + ">>>>>" + response.toString());


                    getAppSetting(account);

                } catch (Exception e) {
                    Log.e(TAG, "getPersonalInfo" + ">>>>>" + e.getLocalizedMessage());
                    mMaterialProgressDialog.dismiss();
                    ToastUtil.showToast(LoginActivity.this, e.getLocalizedMessage());
                }


            }
        });
    }

    /**
     * Second step: maps server_map onto the shared ServerConfig singleton, attaches it to the
     * account and starts mailLogin.
     */
    private void getAppSetting(final Account account) {
        setdialodTitle(R.string.load_your_servermap);
        Log.i("proServerUrl  开始获取配置","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        Protocol.getInstance(LoginActivity.this).getAppSetting(account, new VmailCallBack() {

            @Override
            public Object parseNetworkResponse(Response response, int id) {
                try {
                    String ret = new String(response.body().bytes(), "utf-8");
                    JSONObject server_map = JSON.parseObject(ret).getJSONObject("server_map");
                    Log.i(TAG, "iamconfig" + ">>>>>" + server_map.toString());


                    // The JSON is bound to ServerMapRes by field name before being applied to the
                    // singleton.
                    ServerMapRes serverInfo = (ServerMapRes) JSON.toJavaObject(server_map, ServerMapRes.class);
                    ServerConfig config = ServerConfig.getInstance();
                    config.SetServerConfig(serverInfo);
                    account.setConfig(config);
                    account.setIsContactModule(true);
                    mailLogin(account);

                } catch (Exception e) {
                    // A parse failure ends the chain here with a toast; no mail login is tried.
                    dialodDismiss();
                    ToastUtil.showToast(LoginActivity.this,getString(R.string.service_configuration));
                    Log.e(TAG, "iamconfig" + ">>>>>" + e.getMessage());

                }

                return null;

            }

            // On a network error the config resolved for the domain is applied instead, so mail
            // login still runs.
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "iamconfig" + ">>>>>" + e.getMessage());
                ServerConfig config = ServerConfig.getInstance();
                config.SetServerConfig(fecthedConfig);
                account.setConfig(config);
                mailLogin(account);
            }

            @Override
            public void onResponse(Object response, int id) {


            }
        });
    }


    /**
     * Third step: hands the account to MailManager, whose callbacks lead to loginSuccess or a
     * retry through loginFail.
     */
    private void mailLogin(final Account account) {
        Log.i("proServerUrl  开始验证imap","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        setdialodTitle(R.string.security_imap_auth);

        mMailManager.login(account, new MailManager.LoginProcessController() {
            @Override
            public void setImapSmtpSetting(MailAccount mailAccount) {
                // Server settings are fetched only when the account has no token or no config;
                // otherwise the config attached in getAppSetting is used.
                if (StringUtils.isEmpty(account.getToken())
                        || account.getConfig() == null) {
                    LoginHelper.fetchServerSetting(mailAccount);
                }
            }

            @Override
            public void onLoginSuccess(MailAccount account) {
                loginSuccess(account);
                // A success clears the retry count for the next login.
                imapRetry = 0;
            }

            @Override
            public void onLoginFail(MailAccount account, String type,  String message) {
                loginFail(account,message);
            }
        });

    }

    /**
     * imap登录成功
     * @param account
     */
    private void loginSuccess(final MailAccount account) {
        Log.i("proServerUrl  完成登录","  "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
        // Records the email, then LoginHelper.accountLoginSuccess is given the mail account
        // together with the account built from the page callback.
        AccountManager.setDataList(this,account.getEmail());
        LoginHelper.accountLoginSuccess(account, mAccount);


        // Add-account mode and first login open the main screen through different entry points;
        // the login screen closes either way.
        if (isAddaccount){

            MainActivity.actionMainforadd(this,true);
        }else {
            MainActivity.actionMain(this,true);
        }
        finish();

    }

    /**
     * imap登录失败
     *  @param mailAccount
     * @param msg
     */
    private void loginFail(MailAccount mailAccount, final String msg) {
        // Retries with mAccount, not the passed mail account: counts 0, 1 and 2 each allow a
        // retry, so the fourth failure in a row gives up.
        if (imapRetry < 3) {
            ++imapRetry;
            mailLogin(mAccount);
        } else {
            imapRetry = 0;
            dialodDismiss();
            // After the last failure the page is reloaded with serverURL as its base, the global
            // URLs are cleared and the failure message is shown.
            loadWebview(serverURL);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetAllBaseUrl();
                        tv_iam_qiehuan.setVisibility(View.VISIBLE);
                        tv_iam_title.setText(R.string.login_iam_auth);
                        ToastUtil.showToast(LoginActivity.this,msg);

                    }
                });

        }
    }
        /**
         * Clears the mail, disk, push, WebDAV and MFA base URLs held in GlobalConstants.
         */
        private void resetAllBaseUrl(){
        GlobalConstants.EMAIL_BASE_URL=null;
        GlobalConstants.DISK_BASE_URL=null;
        GlobalConstants.BASE_PUSH_URL=null;
        GlobalConstants.BASE_WEBDAV_URL=null;
        GlobalConstants.BASE_MFA_URL=null;
    }

    /**
     * Posts to the UI thread because callers include background threads and bridge calls; the null
     * check covers calls made before initData builds the dialog.
     */
    private void setdialodTitle(int message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog!=null){
                    mMaterialProgressDialog.setContent(message);
                }
            }
        });
    }

    private void dialodShow(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog!=null){
                    // Already showing: return, so the several steps that call this do not stack
                    // dialogs.
                    if (mMaterialProgressDialog.isShowing()){
                        return;
                    }
                    mMaterialProgressDialog.show();
                }
            }
        });
    }
    /**
     * Safe to call repeatedly: it dismisses only when the dialog is showing.
     */
    private void dialodDismiss(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog!=null){
                    if (mMaterialProgressDialog.isShowing()){
                        mMaterialProgressDialog.dismiss();
                    }
                }
            }
        });
    }
}
