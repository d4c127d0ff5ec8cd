/*
 * Runs an IAM web login for the mail app: the user picks a mail domain from a list, the code finds
 * a reachable server for it, loads that server's IAM page in a WebView, and turns the page's login
 * result into a signed-in mail account. Picking a domain starts background threads that try https
 * and then http for the default, LAN or public config. The first address that answers sets
 * serverURL and fecthedConfig, and the server is then asked, without a token, for its login page
 * address. The page reports success through the bridge named iamauth, which builds an Account and
 * starts a chain of calls, each begun from the previous one's callback: personal info, then app
 * settings, then the IMAP login. The domain list and the web page share one screen and swap
 * visibility, and one progress dialog is reused through helpers that post to the UI thread, so any
 * thread may call them.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.util.List;
import java.util.Map;

import net.cynefen.LoginHelper;
import net.cynefen.ShareFileUtils;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.account.ServerMapRes;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.config.MailServerConfig;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.DeviceIdUtil;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ui.adapter.ListPickDomainAdapter;
import net.cynefen.uitools.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class IAMwebviewActivity extends BaseActivity {
    private static String TAG = IAMwebviewActivity.class.getSimpleName();
    public String serverURL;
    /** The page the web view shows now and the IAM page the app loaded, for the bridge's check. */
    private volatile String pageUrl;
    /**
     * Set only in loadWebview, together with pageUrl, so it holds the full URL last requested,
     * query string included.
     */
    private String bridgeUrl;
    /**
     * Suffix picked from the list; the bridge compares the returned email against it to decide
     * whether to switch server config.
     */
    public String domain;
    private TextView tv_iam_qiehuan;
    private TextView tv_iam_title;
    private ImageView tv_iam_back;
    private FrameLayout lin_web;
    private ListView liv_pickdomain;
    /**
     * Raw list from MailConfigManager.getMailSuffix(); the item click casts each entry to String.
     */
    private List list;
    private WebView web_ima;
    /**
     * Config whose server answered the probe; getAppSetting falls back to it, and the bridge
     * replaces it when the email belongs to another domain.
     */
    private MailServerConfig fecthedConfig;
    private MailManager mMailManager;
    private MaterialDialog mMaterialProgressDialog;
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;
    /**
     * Account built by the bridge callback; loginFail retries with it and loginSuccess stores its
     * data list.
     */
    private Account mAccount;
    private int imapRetry = 0;//imap重试计数器


    @Override
    public void initView() {
        // Pans the window to keep the focused field visible instead of resizing the layout around
        // the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        web_ima = findViewById(R.id.web_ima);
        tv_iam_qiehuan = findViewById(R.id.tv_iam_qiehuan);
        tv_iam_title = findViewById(R.id.tv_iam_title);
        liv_pickdomain = findViewById(R.id.liv_pickdomain);
        tv_iam_back = findViewById(R.id.tv_iam_back);
        lin_web = findViewById(R.id.lin_web);
        // Starting state is the domain picker with the web area and switch button hidden;
        // onPageFinished reverses this once a page has loaded.
        lin_web.setVisibility(View.GONE);
        liv_pickdomain.setVisibility(View.VISIBLE);
        tv_iam_qiehuan.setVisibility(View.GONE);
        tv_iam_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IAMwebviewActivity.this.finish();
            }
        });


    }

    /**
     * Registered on web_ima under the name iamauth in loadWebview; the page can call only methods
     * marked with JavascriptInterface.
     */
    public class IAMResult {
        /**
         * Called by the page with a JSON string of login results, on a WebView background thread
         * rather than the UI thread. For that reason dialog work here goes through helpers that
         * post to the UI thread, and pageUrl is volatile so the UI thread's writes are seen here.
         */
        @JavascriptInterface
        public void loginSuccessCallback(String url) {
            // The call is dropped whenever LoginHelper.isPageOf rejects the page now shown,
            // compared with the IAM page that was loaded and serverURL.
            if (!LoginHelper.isPageOf(pageUrl, bridgeUrl, serverURL)) {
                return;
            }
            Log.d("loginSuccessCallback", "login result received");
            // Hidden here and shown again by getPersonalInfo with a new title, so after a blank
            // payload the dialog stays hidden.
            dialodDismiss();
            if (StringUtils.isNotBlank(url)) {
                // Keys read from the result are email, devicekey, real_name and access_token.
                Map<String, String> map = JSONUtils.parseKeyAndValueToMap(url);
                String email = map.get("email").trim();
                String devicekey = map.get("devicekey");
                String real_name = map.get("real_name");
                // A plain substring test: if the returned email does not contain the picked
                // suffix, the config for the email's own domain is loaded. Without an "@", indexOf
                // gives -1, and the whole email is used as the domain.
                if (!email.contains(domain)) {
                    String emailDomain = email.substring(email.indexOf("@") + 1);
                    MailServerConfig config = MailConfigManager.getInstance().loadMailDefaultConfig(emailDomain);
                    serverURL = serverURL.replace(fecthedConfig.serverUrl, config.serverUrl);
                    fecthedConfig = config;
                }
                mAccount = new Account(getBaseContext(), email);
                mAccount.setEmail(email);
                if (StringUtils.isNotBlank(real_name)) {
                    mAccount.setNickName(real_name);
                }

                mAccount.setAccess_token(map.get("access_token"));
                mAccount.setmServerUrl(serverURL);
                mAccount.setHavemfa(true);
                // The device key is stored under the email only when the page sends one.
                if (StringUtils.isNotBlank(devicekey)) {
                    Secret.getInstance().setCNPCSecret(email, devicekey);
                }

                // Starts the chain personal info, app settings, IMAP login; each step runs from
                // the previous step's callback.
                getPersonalInfo(mAccount);
                // Session cookies from the IAM page are removed and the removal is flushed to
                // storage, so a later load starts without them.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();


            } else {
                ToastUtil.toast(getString(R.string.service_configuration));
            }
        }
    }

    /**
     * 启动IAM登录页面；显示切换时以新任务启动并清空原任务栈
     *
     * @param context
     * @param isShowChange
     * @param isShowAddTitle
     */
    public static void actionIAMLogin(Context context, Boolean isShowChange, Boolean isShowAddTitle) {
        // initData reads both extras back; ISSHOW_ADDTITLE decides between the back button with
        // the add-account title and the picker title.
        Intent intent = new Intent(context, IAMwebviewActivity.class);
        intent.putExtra("ISSHOW_CHANGE", isShowChange);
        intent.putExtra("ISSHOW_ADDTITLE", isShowAddTitle);
        if (isShowChange) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Lets pages in web_ima set cookies for other hosts; the call exists only from Lollipop on, so
     * older devices skip it.
     */
    public final void setAcceptThirdPartyCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_ima, true);
        }
    }


    /**
     * Uses the views found in initView, so it must run after it; it sets up the dialog, the
     * WebView and the domain list, and nothing loads until a domain is picked.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        Boolean isShowChange = intent.getBooleanExtra("ISSHOW_CHANGE", false);
        Boolean isShowAddTitle = intent.getBooleanExtra("ISSHOW_ADDTITLE", false);
        mMailManager = MailManager.getInstance(this);
        mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(this, getString(R.string.logining), true);
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
        // Back key and outside taps cannot close the dialog; only dialodDismiss hides it.
        mMaterialProgressDialog.setCancelable(false);

        if (isShowAddTitle) {
            tv_iam_back.setVisibility(View.VISIBLE);
            tv_iam_title.setText("添加账号");
        } else {
            tv_iam_back.setVisibility(View.GONE);
            tv_iam_title.setText("请选择登录域");
        }


        WebSettings settings = web_ima.getSettings();
        // JavaScript is required both for the IAM page and for the iamauth bridge to be callable.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过javascript打开新窗口
        settings.setUseWideViewPort(true);  //支持双击 wap 页面时自适应屏幕
        settings.setLoadWithOverviewMode(true); //合理缩放view尺寸
        settings.setSupportZoom(true); ////支持缩放
        settings.setBuiltInZoomControls(true);   //此处设置支持手势
        settings.setDisplayZoomControls(false); //设置不显示缩放按钮
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);  // 按缓存有效期决定是否从网络加载
        settings.setAllowFileAccess(true); //支持文件流操作
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //是否支持JavaScript通过window.open打开新窗口
        settings.setLoadsImagesAutomatically(true); //是否自动加载图片
        settings.setDefaultTextEncodingName("utf-8");

        setAcceptThirdPartyCookies();
        web_ima.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded at each page start, so the bridge check compares against the page being
                // loaded, not only the first one.
                pageUrl = url;
                // The strategy page brings the dialog back with the IAM-auth title while it loads.
                if (url.contains("strategy.html")) {
                    dialodShow();
                    setdialodTitle(R.string.security_iam_auth);
                }
                Log.e("onPageStarted", url);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                Log.e("finish", url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any finished page swaps the screen from the picker to the web view.
                        lin_web.setVisibility(View.VISIBLE);
                        tv_iam_qiehuan.setVisibility(View.VISIBLE);
                        liv_pickdomain.setVisibility(View.GONE);
                        tv_iam_title.setText("IAM认证");
                        // SSO跳转页面加载时保留加载框
                        if (!url.contains("api/iam/sso"))
                            dialodDismiss();
                    }
                });

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload reports failures of any request, subresources included, and each
                // one sends the screen back to the picker with a toast.
                super.onReceivedError(view, request, error);
                Log.e("onReceivedError", error.getDescription().toString());
                dialodDismiss();
                liv_pickdomain.setVisibility(View.VISIBLE);
                tv_iam_qiehuan.setVisibility(View.GONE);
                lin_web.setVisibility(View.GONE);
                tv_iam_title.setText("请选择登录域");
                ToastUtil.showToast(IAMwebviewActivity.this,"页面加载失败，请检查网络环境或者联系管理员");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("web", "页面加载ssl onReceivedSslError = " + error.toString());
                handler.cancel();   // 拒绝无效证书
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i("重定向监听地址web_ima", request.getUrl().toString());
                // The default returns false, so the WebView follows every link and redirect
                // itself; this override only logs them.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });


        // Returns to the picker without clearing the web view; picking a domain loads a new page.
        tv_iam_qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liv_pickdomain.setVisibility(View.VISIBLE);
                tv_iam_qiehuan.setVisibility(View.GONE);
                lin_web.setVisibility(View.GONE);
                tv_iam_title.setText("请选择登录域");
            }
        });
        list = MailConfigManager.getInstance().getMailSuffix();
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_pickfoot_button, null);
        Button btn_share_log = footerView.findViewById(R.id.btn_share_log);
        // The footer is added before setAdapter, which older ListView versions require.
        liv_pickdomain.addFooterView(footerView);
        btn_share_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Zips the log folder and opens a share for it; failures are only printed.
                    ShareFileUtils.getInstance(IAMwebviewActivity.this).shareFile(ShareFileUtils.getInstance(IAMwebviewActivity.this).ZipFolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        liv_pickdomain.setAdapter(new ListPickDomainAdapter(this, list));
        liv_pickdomain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each pick starts the probe again for that suffix.
                proServerUrl((String) list.get(position));
            }
        });

    }

    @Override
    protected void onDestroy() {
        // On the UI thread runOnUiThread runs the dismissal at once, so the dialog is gone before
        // super.onDestroy.
        dialodDismiss();
        super.onDestroy();
    }

    /**
     * Tries configs in a fixed order, default, then LAN, then public; with none it toasts and
     * restarts the activity. The probe itself runs off the UI thread.
     */
    private void proServerUrl(final String text) {
        dialodShow();
        setdialodTitle(R.string.iam_config_load);
        // Set before the thread starts, because the probes and the bridge read this field.
        this.domain = text;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("pick_domain", text);

                if (MailConfigManager.getInstance().havedefultConfig(domain)) {
                    // Each probe starts its own thread, so this thread ends right after the call.
                    probeDefaultServerUrl(domain);
                } else if (MailConfigManager.getInstance().haveLanConfig(domain)) {
                    probeLanServerUrl(domain);
                } else if (MailConfigManager.getInstance().havePubConfig(domain)) {
                    MailServerConfig mailConfig = MailConfigManager.getInstance().reloadMailConfig(domain);
                    probePubServerUrl(mailConfig);
                } else {
                    ToastUtil.toast(getString(R.string.service_configuration));
                    RenewWebview(IAMwebviewActivity.this);
                }
            }
        }).start();
    }

    /**
     * Tries https first, then http, on the same host; serverURL must be set before getIAMSetting,
     * which copies it and builds fallback URLs from it.
     */
    private void probeDefaultServerUrl(String domain) {
        this.domain = domain;
        final MailServerConfig config = MailConfigManager.getInstance().loadMailDefaultConfig(this.domain);
        Thread thread = new Thread() {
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
                    ToastUtil.toast(getString(R.string.service_configuration));
                    RenewWebview(IAMwebviewActivity.this);
                }

            }
        };
        thread.start();
    }

    /**
     * Same probe as the default case, but when neither scheme answers it still tries the public
     * config before giving up.
     */
    private void probeLanServerUrl(String domain) {
        this.domain = domain;
        final MailServerConfig config = MailConfigManager.getInstance().loadMailConfig(this.domain);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (LoginHelper.fetchServerUrlActive("https://" + config.serverUrl)) {
                    serverURL = "https://" + config.serverUrl;
                    getIAMSetting(config);
                } else if (LoginHelper.fetchServerUrlActive("http://" + config.serverUrl)) {
                    serverURL = "http://" + config.serverUrl;
                    getIAMSetting(config);
                } else if (MailConfigManager.getInstance().havePubConfig(IAMwebviewActivity.this.domain)) {
                    MailServerConfig mailConfig = MailConfigManager.getInstance().reloadMailConfig(IAMwebviewActivity.this.domain);
                    probePubServerUrl(mailConfig);
                } else {
                    ToastUtil.toast(getString(R.string.service_configuration));
                    RenewWebview(IAMwebviewActivity.this);
                }

            }
        };
        thread.start();
    }

    /**
     * Same https-then-http probe for a config that is already loaded; it has no further fallback.
     */
    private void probePubServerUrl(final MailServerConfig config) {
        Thread thread = new Thread() {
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
                    ToastUtil.toast(getString(R.string.service_configuration));
                    RenewWebview(IAMwebviewActivity.this);
                }

            }
        };
        thread.start();
    }

    /**
     * Keeps the config that answered and points GlobalConstants.EMAIL_BASE_URL at serverURL before
     * asking for the token-free app settings.
     */
    private void getIAMSetting(final MailServerConfig fecthedConfig) {
        setdialodTitle(R.string.security_iam_load);
        this.fecthedConfig = fecthedConfig;
        GlobalConstants.EMAIL_BASE_URL = serverURL;
        Protocol.getInstance(this).getAppSettingNotToken(new VmailCallBack() {


            @Override
            public Object parseNetworkResponse(Response response, int id) {
                String configjson;
                try {
                    configjson = new String(response.body().bytes(), "utf-8");
                    JSONObject configobj = JSON.parseObject(configjson);
                    JSONObject iamServerConfig = configobj.getJSONObject("server_map");
                    Log.i(TAG, "iamServerConfigmfaurl>>>>>" + iamServerConfig.toString());
                    JSONArray urlArry = iamServerConfig.getJSONArray("mfalogin");
                    String loadurl = urlArry.get(0).toString();
                    if (!StringUtils.isBlank(loadurl)) {
                        loadWebview(loadurl);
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
                loadWebview(serverURL + "/client/iam/login");
                Log.e(TAG, "getPersonalInfo>>>>>" + e.getMessage());
            }

            @Override
            public void onResponse(Object o, int id) {

            }
        });

    }

    private void loadWebview(String webUrl) {
        final String url = webUrl + "?device_id=" + DeviceIdUtil.getDeviceId(this)
                + "&device_type=MOBILE_CLIENT&device=" + Uri.encode(SystemTool.getDeviceName())
                + (StringUtils.isBlank(Secret.getInstance().getSecret("cnpc@" + webUrl))
                ? "&update_devicekey=1" : "");

        Log.i(TAG, "iamLoadurl>>>>>" + url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered before loadUrl, since an added interface becomes visible only to
                // pages loaded afterwards.
                web_ima.addJavascriptInterface(new IAMResult(), "iamauth");
                // Both fields start as the requested URL, giving the bridge check its reference
                // page.
                pageUrl = bridgeUrl = url;
                web_ima.loadUrl(url);
            }
        });

    }

    /**
     * The new instance gets no extras, so it opens with the back button hidden and the picker
     * title; this one then finishes. It is called from background threads.
     */
    private void RenewWebview(final Context con) {
        Intent intent = new Intent(con, IAMwebviewActivity.class);
        IAMwebviewActivity.this.startActivity(intent);
        finish();
    }

    /**
     * First link of the post-login chain; success and failure both continue to getAppSetting.
     */
    private void getPersonalInfo(final Account account) {
        dialodShow();
        setdialodTitle(R.string.load_your_info);
        Protocol.getInstance(this).getSelfInfo(account, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                JSONObject jsonObject = null;
                String str = new String(response.body().bytes(), "utf-8");
                JSONObject result = JSON.parseObject(str);
                jsonObject = result.getJSONObject("info");
                return jsonObject;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e(TAG, "getPersonalInfo>>>>>" + e.getMessage());
                e.getStackTrace();
                // When the info request fails, the contact module and carddav are switched on by
                // default and the chain goes on.
                account.setContactModule(true);
                account.setHas_carddav("1");
                getAppSetting(account);
            }

            @Override
            public void onResponse(JSONObject jsonObject, int id) {
                try {
                    account.setNickName(jsonObject.getString("real_name"));
                    account.setMailrecall(jsonObject.getString("has_mailrecall"));
                    account.setHas_carddav(jsonObject.getString("has_carddav"));
                    account.setHas_caldav(jsonObject.getString("has_caldav"));
                    // has_clouddisk is optional, and "0" is used when it is absent.
                    if (jsonObject.containsKey("has_clouddisk"))
                        account.setIsDiskModule(jsonObject.getString("has_clouddisk"));
                    else
                        account.setIsDiskModule("0");
                    Log.i(TAG, "getPersonalInfo>>>>>" + jsonObject.toString());
                    getAppSetting(account);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fills the shared ServerConfig singleton from the server's server_map and attaches it to the
     * account before the IMAP login.
     */
    private void getAppSetting(final Account account) {
        setdialodTitle(R.string.load_your_servermap);
        Protocol.getInstance(this).getAppSetting(account, new VmailCallBack() {

            @Override
            public Object parseNetworkResponse(Response response, int id) {
                try {
                    String configjson = new String(response.body().bytes(), "utf-8");
                    JSONObject configobj = JSON.parseObject(configjson);
                    final JSONObject iamServerConfig = configobj.getJSONObject("server_map");
                    Log.i(TAG, "iamconfig>>>>>" + iamServerConfig.toString());
                    // server_map is mapped onto ServerMapRes field by field by fastjson.
                    ServerMapRes mapRes = JSON.toJavaObject(iamServerConfig, ServerMapRes.class);
                    ServerConfig serverConfig = ServerConfig.getInstance();
                    serverConfig.SetServerConfig(mapRes);
                    account.setConfig(serverConfig);
                    mailLogin(account);
                } catch (Exception e) {
                    // A parse failure shows a toast but still logs in, using the probed
                    // fecthedConfig instead of the server map.
                    ToastUtil.toast(getString(R.string.service_configuration));
                    Log.e(TAG, "iamconfig>>>>>" + e.getMessage());
                    ServerConfig serverConfig = ServerConfig.getInstance();
                    serverConfig.SetServerConfig(fecthedConfig);
                    account.setConfig(serverConfig);
                    mailLogin(account);
                }

                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure takes the same fecthedConfig fallback, without a toast.
                Log.e(TAG, "iamconfig>>>>>" + e.getMessage());
                ServerConfig serverConfig = ServerConfig.getInstance();
                serverConfig.SetServerConfig(fecthedConfig);
                account.setConfig(serverConfig);
                mailLogin(account);

            }

            @Override
            public void onResponse(Object o, int id) {

            }
        });

    }


    private void mailLogin(final Account account) {
        setdialodTitle(R.string.security_imap_auth);
        // MailManager reports the result through the controller callbacks below.
        mMailManager.login(account, new MailManager.LoginProcessController() {
            @Override
            public void setImapSmtpSetting(MailAccount mailAccount) {
                // Server settings are fetched only when the account lacks an access token or a
                // config.
                if (StringUtils.isEmpty(account.getAccess_token()) || account.getConfig() == null) {
                    LoginHelper.fetchServerSetting(mailAccount);
                }
            }

            @Override
            public void onLoginSuccess(MailAccount account) {
                // loginSuccess starts the main screen and finishes this activity; the counter is
                // reset afterwards.
                loginSuccess(account);
                IAMwebviewActivity.this.imapRetry = 0;
            }

            @Override
            public void onLoginFail(MailAccount account, String error, String msg) {
                loginFail(account, msg);
            }
        });
    }


    /**
     * IMAP登陆成功回调
     *
     * @param account 当前账户信息
     */
    private void loginSuccess(final MailAccount account) {
        // Combines mAccount, built by the bridge, with the MailAccount from MailManager before
        // opening the main screen.
        mAccount.setDataList(this);
        LoginHelper.accountLoginSuccess(account, mAccount);
        MainActivity.actionMain(this, true);
        finish();
    }

    /**
     * IMAP登陆失败回调
     *
     * @param account 当前账户信息
     * @param msg     错误信息
     */
    private void loginFail(final MailAccount account, final String msg) {
        //在这里实现重试3次
        if (imapRetry < 3) {
            // The IMAP login is tried four times in all: failures with the counter at 0, 1 and 2
            // raise it to 1, 2 and 3 and retry with mAccount, and the fourth failure takes the
            // else branch.
            imapRetry++;
            mailLogin(mAccount);
        } else {
            // The counter is reset so a later login through the page starts counting again from
            // zero.
            imapRetry = 0;
            dialodDismiss();//加载框消除掉保证用户点
            // Reloads the bare server address with the device parameters, not the IAM login path,
            // and shows the switch button so the user can pick another domain.
            loadWebview(serverURL);
            tv_iam_qiehuan.setVisibility(View.VISIBLE);
            tv_iam_title.setText("IAM认证");
            ToastUtil.toast(msg);
        }
    }

    /**
     * Posts to the UI thread, so background probes and network callbacks can change the dialog
     * text; the null check covers calls made before initData builds the dialog.
     */
    private void setdialodTitle(final int title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null) {
                    mMaterialProgressDialog.setContent(title);
                }

            }
        });
    }

    /**
     * Shows only when hidden, so the several steps that call it do not show it twice.
     */
    private void dialodShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null) {
                    if (!mMaterialProgressDialog.isShowing())
                        mMaterialProgressDialog.show();
                }

            }
        });
    }

    /**
     * Dismisses only when showing, which makes repeated calls from page callbacks and from
     * onDestroy harmless.
     */
    private void dialodDismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialProgressDialog != null) {
                    if (mMaterialProgressDialog.isShowing())
                        mMaterialProgressDialog.dismiss();
                }

            }
        });
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        // Layout holding the title bar, the domain list and the web container.
        return R.layout.activity_ima;
    }

    @Override
    public void setListener() {

    }
}
