/*
 * Sends form-encoded POST requests to the mail service API and parses each reply as JSON, and also
 * runs an asynchronous token check against an account's own server. Each form call starts from
 * prepareParams, which supplies the device id and device password. It then adds its own fields,
 * resolves its path through getUrl and the lazily cached base address, and blocks on execute. One
 * shared instance holds the context used for request headers.
 */
package net.cynefen.ares.mail.http;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.preferences.GlobalPreferences;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Protocol extends BasicProtocol {

    /**
     * Type codes passed to getUrl. Each one matches a case of its switch, so a new endpoint needs
     * both a constant and a case.
     */
    private static int MAIL_SETTING_URL = 0;
    private static int ADD_MAIL_URL = 1;
    private static int DEL_MAIL_URL = 2;
    private static int LOGIN_REPORT = 3;
    private static int SEND_SMS = 4;

    private static Protocol instance;

    Context context;

    /**
     * Lazily creates the shared instance under the class lock. The context from the first call is
     * kept, and contexts passed on later calls are ignored.
     */
    public static synchronized Protocol getInstance(Context context) {
        if (instance == null) instance = new Protocol(context);
        return instance;
    }

    private Protocol(Context context) {
        this.context = context;
    }

    /**
     * Builds a new map for each request, holding the device id under "d" and the device password
     * under "p". Each form call adds its own fields to this map.
     */
    private HashMap<String, String> prepareParams() {
        HashMap<String, String> params = new HashMap<String, String>(); // 请求参数 key/value
        params.put("d", GlobalPreferences.getUserDevice());
        params.put("p", GlobalPreferences.getUserDevicePwd());
        return params;
    }

    /**
     * <pre>
     * <code>
     * 邮箱配置接口，该接口不需要token
     *
     * request: /mail/mailsetting
     * data:
     * [email*: email_address]
     * </code>
     * </pre>
     *
     * @param email 账户邮箱地址
     */
    public JSONObject mailSetting(String email) {
        Response response = null;
        JSONObject json = null;
        HashMap<String, String> params = prepareParams(); // 请求参数
        params.put("email", email);
        try {
            // The request runs synchronously on the calling thread, so it must not be made from
            // the Android main thread.
            response = OkHttpUtils
                    .post()
                    .url(getUrl(MAIL_SETTING_URL))
                    .params(params)
                    .build()
                    .execute();

            // The whole body is read and decoded as UTF-8. A network failure, a missing body, or
            // text that is not a JSON object ends in the catch, and the method then returns null.
            String body = new String(response.body().bytes(), "utf-8");
            json = new JSONObject(body);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * <pre>
     * <code>
     * 添加邮箱接口，该接口不需要token
     *
     * request: /user/add_mailr
     *
     * data:
     * [ae*: VmailAccount, ap*:VmailPassword, ev: 0]
     * </code>
     * </pre>
     *
     * @param account  邮箱地址
     * @param password 邮箱密码
     */
    public JSONObject addMail(String account, String password) {
        Response response = null;
        JSONObject json = null;
        HashMap<String, String> params = prepareParams(); // 请求参数
        params.put("ae", account);
        params.put("ap", password);
        params.put("ev", "0");
        // Same blocking request and null-on-failure handling as mailSetting, with the account and
        // password sent as form fields.
        try {
            response = OkHttpUtils
                    .post()
                    .url(getUrl(ADD_MAIL_URL))
                    .params(params)
                    .build()
                    .execute();

            String body = new String(response.body().bytes(), "utf-8");
            json = new JSONObject(body);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * <pre>
     * <code>
     * 删除邮箱接口，该接口不需要token
     *
     * request: /user/del_mail
     *
     * data:
     * [de*: VmailAccount]
     * </code>
     * </pre>
     *
     * @param email 邮箱地址
     */
    public JSONObject delMail(String email) {
        Response response = null;
        JSONObject json = null;
        HashMap<String, String> params = prepareParams(); // 请求参数
        params.put("de", email);
        // Puts the device id under "d" again, replacing the identical value prepareParams already
        // set.
        params.put("d", GlobalPreferences.getUserDevice());

        try {
            response = OkHttpUtils
                    .post()
                    .url(getUrl(DEL_MAIL_URL))
                    .params(params)
                    .build()
                    .execute();

            String body = new String(response.body().bytes(), "utf-8");
            json = new JSONObject(body);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * <pre>
     * <code>
     * 日志上报接口
     *
     * request: /app/report
     *
     * data:
     *
     * [email*: VmailAccount] 用户邮箱
     * [ok*: 1：成功，0：失败]
     * [client: android]
     * [info:]
     * [code:]
     * [ver:]
     * </code>
     * </pre>
     *
     * @param email 用户邮箱
     */
    public JSONObject loginReport(String email, boolean result, String info, String code, String ver) {
        Response response = null;
        JSONObject json = null;
        HashMap<String, String> params = prepareParams(); // 请求参数
        // Email, info and code are trimmed and then cut to at most 100 characters, so "  user@x  "
        // becomes "user@x". A null input stays null through both StringUtils calls.
        params.put("email", StringUtils.truncate(StringUtils.trim(email), 100));
        params.put("ok", result ? "1" : "0");
        params.put("client", "android");
        params.put("info", StringUtils.truncate(StringUtils.trim(info), 100));
        params.put("code", StringUtils.truncate(StringUtils.trim(code), 100));
        // ver is sent as given, with no trimming and no length limit.
        params.put("ver", ver);

        try {
            response = OkHttpUtils
                    .post()
                    .url(getUrl(LOGIN_REPORT))
                    .params(params)
                    .build()
                    .execute();

            String body = new String(response.body().bytes(), "utf-8");
            json = new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * <pre>
     * <code>
     * 邮箱过户授权发送短信，该接口不需要token
     *
     * request: /user/send_sms
     * data:
     * [e*: email, type*: 1, no*: phone_number]
     * </code>
     * </pre>
     *
     * @param email 授权的邮箱账号
     * @param no    授权的手机号码 含有国家区号的
     */
    public JSONObject sendSms(String email, String no) {
        Response response = null;
        JSONObject json = null;
        HashMap<String, String> params = prepareParams(); // 请求参数
        params.put("e", email);
        params.put("type", "1");//固定值
        params.put("no", no);
        // Blocks like the other form calls and returns null on any failure.
        try {
            response = OkHttpUtils
                    .post()
                    .url(getUrl(SEND_SMS))
                    .params(params)
                    .build()
                    .execute();

            String body = new String(response.body().bytes(), "utf-8");
            json = new JSONObject(body);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Joins the cached base address with the path chosen by the type code, so 3 gives base +
     * "/app/report". An unknown code appends nothing and yields the bare base address.
     */
    private String getUrl(int type) {
        StringBuilder builder = new StringBuilder(getBase_Url());
        String url = "";
        switch (type) {
            case 0:
                url = "/mail/mailsetting";
                break;
            case 1:
                url = "/user/add_mailr";
                break;
            case 2:
                url = "/user/del_mail";
                break;
            case 3:
                url = "/app/report";
                break;
            case 4:
                url = "/user/send_sms";
                break;
            default:
                break;
        }
        builder.append(url);
        return builder.toString();
    }


    /**
     * 验证token   json接口
     */
    public void extendToken(Account account, VmailCallBack callBack) {
        // Starts from the shared base headers built with the stored context. The mfa branch adds
        // an Authorization entry to this map.
        Map<String, String> headers = getBaseHeaders(context);
        Map<String, String> map = new HashMap<String, String>();
        // Accounts with mfa send a Bearer JWT built from their access token and signed with the
        // Secret value. Other accounts send their stored "token". Both branches call the same ping
        // path with request code 10001 and no body fields, and the result goes to the callback.
        if (account.isHavemfa()) {
            map.put("access_token", account.getAccess_token());
            // The email is set on the shared Secret instance before getSecret is read, and it
            // stays set after this call.
            Secret.getInstance().setEmail(account.getEmail());
            headers.put("Authorization", getBearerJWT(map, Secret.getInstance().getSecret()));
            Log.d("url", account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping");
            asynchronousRequestByHeaders(0, headers, account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping", 10001, new HashMap<String, String>(), callBack);
        } else {
            Log.d("url", account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping");
            asynchronousRequestByType(0, account.getToken("token"), account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping", 10001, new HashMap<String, String>(), callBack);
        }
    }


    /**
     * Resolves the base address once and caches it in the global constant. Later calls return the
     * cached value without reading any account.
     */
    public static String getBase_Url() {
        if (GlobalConstants.VMAIL_BASE_URL == null) {
            // On the first call, the default account's configured API address is used if it is not
            // blank, and a built-in fallback otherwise. A default account must exist at that
            // point.
            Account account = AccountManager.getInstance(MailChatApplication.getInstance()).getDefaultAccount();
            if (StringUtils.isNotBlank(account.getConfig().getVmailapi())) {
                GlobalConstants.VMAIL_BASE_URL = account.getConfig().getVmailapi();
            } else
                GlobalConstants.VMAIL_BASE_URL = "https://api.example";
        }
        return GlobalConstants.VMAIL_BASE_URL;
    }
}
