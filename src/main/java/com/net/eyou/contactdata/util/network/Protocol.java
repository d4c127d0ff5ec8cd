/*
 * Builds and sends the contact and account requests to the mail server. Most public methods
 * assemble headers with requestHeader, add query parameters and hand off to requestDataFromServer,
 * which adds paging parameters, picks the request method and id by request code, and resolves the
 * URL through HttpUrls; results reach the given VmailCallBack. A second group (contacts, check35,
 * sendInvitationEmail) posts form data synchronously to fixed URLs, authenticated by the device
 * token and password from GlobalPreferences, and returns the parsed JSON or null. One instance is
 * shared process-wide and keeps the Context it was first created with.
 */
package com.net.eyou.contactdata.util.network;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.preferences.GlobalPreferences;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Protocol extends BasicProtocol {
    /**
     * The other URL fields are computed from this value once, when the class initializes;
     * reassigning BASE_URL afterwards does not change them.
     */
    public static String BASE_URL = "https://email.example";
    public static String FETCH_EIS_URL = BASE_URL + "/plugin/user/group/";
    private static Protocol instance;
    private static String CONTACTS_URL = BASE_URL + "/user/contacts";
    private static String CHECK_35_URL = BASE_URL + "/plugin/user/group/";
    private static String SEND_INVITATION_EMAIL = BASE_URL + "/chat/invite";

    Context context;

    private Protocol(Context context1) {
        context = context1;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; after the first
     * call the context argument is ignored and the stored one is used for headers.
     */
    public static synchronized Protocol getInstance(Context context) {
        if (instance == null) {
            instance = new Protocol(context);
        }
        return instance;
    }

    /**
     * Credentials for the synchronous form posts: the device token goes in "d" and its password in
     * "p". A new map is returned on each call, so callers can add fields without affecting other
     * requests.
     */
    private HashMap<String, String> prepareParams() {
        String deviceToken = GlobalPreferences.getUserDevice();
        String pwd = GlobalPreferences.getUserDevicePwd();

        HashMap<String, String> params = new HashMap<>();
        params.put("d", deviceToken);
        params.put("p", pwd);

        return params;
    }

    /**
     * Blocks the calling thread until the response arrives, so it must run off the Android main
     * thread. The contact list is serialized by JsonCreater and sent as the "data" form field. Any
     * failure in sending, reading or parsing is printed and null is returned, so callers must
     * check for null.
     */
    public JSONObject contacts(String email, List<String> contactList) {
        String json = JsonCreater.createSyncContactsParam(contactList).toString();

        HashMap<String, String> params = prepareParams();
        params.put("data", json);

        JSONObject object = null;
        try {
            PostFormBuilder post = OkHttpUtils.post();
            Response execute = (Response) post.url(CONTACTS_URL).params(params).build().execute();
            // Reads the whole body as UTF-8 before parsing; a body that is not a JSON object
            // throws JSONException and ends in the null result.
            String str = new String(execute.body().bytes(), "utf-8");
            object = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public void request() {
        Request.Builder builder = new Request.Builder();
        Request request = builder.url("http://publicobject.com/helloworld.txt").build();
    }



    /**
     * Same blocking pattern as contacts, posting the email address to CHECK_35_URL; returns null
     * on any exception.
     */
    public JSONObject check35(String email) {
        HashMap<String, String> params = prepareParams();
        params.put("email", email);

        JSONObject object = null;
        try {
            PostFormBuilder postFormBuilder = OkHttpUtils.post();
            Response execute = (Response) postFormBuilder.url(CHECK_35_URL).params(params).build().execute();
            String str = new String(execute.body().bytes(), "utf-8");
            object = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Blocking post of the sender in "e", the invite list and the language to the invitation
     * endpoint; returns null on any failure.
     */
    public JSONObject sendInvitationEmail(String email, String invites, String lang) {
        HashMap<String, String> params = prepareParams();
        params.put("e", email);
        params.put("invites", invites);
        params.put("lang", lang);

        JSONObject object = null;
        try {
            PostFormBuilder post = OkHttpUtils.post();
            Response execute = (Response) post.url(SEND_INVITATION_EMAIL).params(params).build().execute();
            String str = new String(execute.body().bytes(), "utf-8");
            object = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fetches a token with the password grant, sending the account's email and password as
     * parameters. The empty header map carries no Authorization, since no token exists yet; the
     * URL comes from the account's server unless a base URL is already cached.
     */
    public void requestToken(Account account, VmailCallBack callBack) {//GET_AUTH_TOKEN

        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client", "vmail");
        params.put("username", account.getEmail());
        params.put("password", account.getPassword());
        requestDataFromServer(account, new HashMap<String, String>(), HttpUrls.GET_AUTH_TOKEN, params, callBack);
    }

    public void requestTokenforpassword(String mail, String pwd, VmailCallBack callBack) {//GET_AUTH_TOKEN

        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client", "vmail");
        params.put("username", mail);
        params.put("password", pwd);
        // With a null account, HttpUrls resolves the URL only if the base URL is already cached;
        // otherwise its NullPointerException is raised inside requestDataFromServer's try block
        // and only logged.
        requestDataFromServer(null, null, HttpUrls.GET_AUTH_TOKEN, params, callBack);
    }

    /**
     * Sends the same request as the VmailCallBack overload; Java selects this one whenever the
     * argument's static type is ContactCallBack.
     */
    public void extendToken(Account account, ContactCallBack callBack) {//GET_HEART_BEAT
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_HEART_BEAT, null, callBack);
    }

    public void extendToken(Account account, VmailCallBack callBack) {//GET_HEART_BEAT
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_HEART_BEAT, null, callBack);
    }

    /**
     * Pings the given server URL directly instead of the cached base URL, so a server other than
     * the cached one can be checked. With MFA the token goes into a signed bearer JWT in the
     * headers; otherwise asynchronousRequestByType receives the raw token. Both paths use id 10000
     * and a new empty parameter map, unlike the 10009 that requestDataFromServer gives
     * GET_HEART_BEAT.
     */
    public void extendTokenByUrl(String mServerUrl, Account account, VmailCallBack callBack) {//GET_HEART_BEAT
        Map<String, String> headers = getBaseHeaders(context);
        Map<String, String> tokens = new HashMap<>();
        if (account.getIsHavemfa()) {
            tokens.put("access_token", account.getToken());
            headers.put("Authorization", getBearerJWT(tokens, Secret.getInstance().getSecret()));
            Log.d("url", mServerUrl + "/plugin/user/jsonapi/?q=ping");
            asynchronousRequestByHeaders(0, headers, mServerUrl + "/plugin/user/jsonapi/?q=" + "ping", 10000, new HashMap<String, String>(), callBack);
        } else {
            Log.d("url", mServerUrl + "/plugin/user/jsonapi/?q=ping");
            asynchronousRequestByType(0, account.getToken(), mServerUrl + "/plugin/user/jsonapi/?q=" + "ping", 10000, new HashMap<String, String>(), callBack);
        }
    }

    public void getCheckin(Account account, VmailCallBack callBack) {//GET_CHECK_IN
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_CHECK_IN, null, callBack);
    }

    public void getAppSetting(Account account, VmailCallBack callBack) {//GET_APP_SETTING
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_APP_SETTING, null, callBack);
    }

    /**
     * Sends only the base headers, with no Authorization, and a null account, so the URL resolves
     * only once the base URL has been cached.
     */
    public void getAppSettingNotToken(VmailCallBack callBack) {//GET_APP_SETTING

        Map<String, String> headers = getBaseHeaders(context);
        requestDataFromServer(null, headers, HttpUrls.GET_APP_SETTING, null, callBack);
    }

    public void getDomainList(Account account, ContactCallBack callBack) {//GET_DOMAIN_LIST
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_DOMAIN_LIST, null, callBack);
    }

    public void getSensitiveWords(Account account, ContactCallBack callBack) {//GET_SENSITIVE_WORDS
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_SENSITIVE_WORDS, null, callBack);
    }

    /**
     * requestDataFromServer adds pid "0" and paging to this map, so the request carries domain,
     * pid, limit and offset.
     */
    public void getEisList(Account account, String domain, ContactCallBack callBack) {//GET_EIS_LIST
        HashMap<String, String> params = new HashMap<>();
        params.put("domain", domain);
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_EIS_LIST, params, callBack);
    }

    public void getGroupList(Account account, String pid, ContactCallBack callBack) {//GET_GROUP_LIST
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_GROUP_LIST, params, callBack);
    }

    /**
     * Shares the "group" query with GET_GROUP_LIST; the fixed pid "-2" plus the limit of 5000
     * added in requestDataFromServer set it apart.
     */
    public void getsinolabGroupList(Account account, ContactCallBack callBack) {//GET_SINOLAB_GROUP_LIST
        Map<String, String> headers = requestHeader(account, context);
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", "-2");
        requestDataFromServer(account, headers, HttpUrls.GET_SINOLAB_GROUP_LIST, params, callBack);
    }

    public void getUserList(Account account, String pid, ContactCallBack callBack) {//GET_USER_LIST
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_USER_LIST, params, callBack);
    }

    public void getSelfInfo(Account account, VmailCallBack callBack) {//GET_PERSONAL_INFO
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_PERSONAL_INFO, null, callBack);
    }

    public void getUserInfo(Account account, String email, ContactCallBack callBack) {//GET_USER_INFO
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_USER_INFO, params, callBack);
    }

    public void getContactData(Account account, ContactCallBack callBack) {//GET_CONTACT_LIST
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_CONTACT_LIST, null, callBack);
    }


    public void searchGroupList(Account account, String keyword, ContactCallBack callBack) {//SEARCH_GROUP_LIST
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.SEARCH_GROUP_LIST, params, callBack);
    }

    /**
     * i selects the search scope: 0 searches by keyword alone, 1 limits the search to the caller's
     * own mail domain, 2 adds pid "-1"; any other value behaves like 0.
     */
    public void searchUserList(Account account, String keyword, int i, ContactCallBack callBack) {//SEARCH_USER_LIST
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        switch (i){
            case 0:
                break;
            case 1:
                String email = account.getEmail();
                String domain = email.split("@")[1];
                params.put("domain", domain);
                break;
            case 2:
                params.put("pid", "-1");
                break;
        }
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.SEARCH_USER_LIST, params, callBack);
    }

    public void searchmList(Account account, String message, ContactCallBack contactCallBack) {//SEARCH_MAILUSER_LIST
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", message);

        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.SEARCH_MAILUSER_LIST, params, contactCallBack);

    }

    public void getSmtpsave(Account account, ContactCallBack callBack) {//GET_SMTP_SAVE
        Map<String, String> headers = requestHeader(account, context);

        HashMap<String, String> hashMap_paras = new HashMap<String, String>();

        hashMap_paras.put("module", "smtp");
        hashMap_paras.put("action", "get");
        requestDataFromServer(account, headers, HttpUrls.GET_SMTP_SAVE, hashMap_paras, callBack);
    }

    public void getMailUserList(Account account, ContactCallBack callBack) {//GET_MAILUSER_LIST
        Map<String, String> headers = requestHeader(account, context);
        HashMap<String, String> params = new HashMap<>();

        // The empty map receives limit 1000 and offset 0 in requestDataFromServer.
        requestDataFromServer(account, headers, HttpUrls.GET_MAILUSER_LIST, params, callBack);

    }

    public void getMailUserListinfo(Account account, String mlistname, ContactCallBack contactCallBack) {//GET_MAILUSER_INFO
        Map<String, String> headers = requestHeader(account, context);
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", mlistname);

        requestDataFromServer(account, headers, HttpUrls.GET_MAILUSER_INFO, params, contactCallBack);

    }

    public void getStructLIst(Account account, ContactCallBack callBack) {//GET_STRUCT_LIST
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.GET_STRUCT_LIST, null, callBack);
    }

    public void getAllDomainLIst(Account account, ContactCallBack callBack) {//POST_ALLDOMAIN_LIST
        Map<String, String> headers = requestHeader(account, context);
        requestDataFromServer(account, headers, HttpUrls.POST_ALLDOMAIN_LIST, null, callBack);
    }


    /**
     * With MFA, the access token is wrapped in a bearer JWT signed with the secret from Secret and
     * added to the base headers. Without MFA only the Authorization header is sent, with no base
     * headers; for token abc it reads oauth oauth_token="abc".
     */
    protected Map<String, String> requestHeader(Account account, Context context) {
        Map<String, String> headers;
        if (account.getIsHavemfa()) {
            Map<String, String> tokens = new HashMap<>();
            tokens.put("access_token", account.getToken());
            headers = getBaseHeaders(context);
            headers.put("Authorization", getBearerJWT(tokens, Secret.getInstance().getSecret()));
        } else {
            headers = new HashMap<>();
            headers.put("Authorization", "oauth oauth_token=\"" + account.getToken() + "\"");
        }
        return headers;
    }

    /**
     * Adds per-code parameters, then starts the asynchronous call. The request method is 1 only
     * for GET_AUTH_TOKEN and POST_ALLDOMAIN_LIST and 0 for every other code. The caller's params
     * map is changed in place, and a null map is replaced by a new one so the puts below have a
     * map to write to.
     */
    public void requestDataFromServer(Account account, Map<String, String> headers, int reqCode,
                                      Map<String, String> params, VmailCallBack callback) {
        // request type passed on to asynchronousRequestByHeaders
        int requestMethod = 0;
        if (params == null)
            params = new HashMap<>();
        switch (reqCode) {
            // List codes page with limit 1000 from offset 0; each put replaces any limit or offset
            // the caller already set.
            case HttpUrls.GET_DOMAIN_LIST:
                requestMethod = 0;
                params.put("limit", "1000");
                params.put("offset", "0");
                break;
            case HttpUrls.POST_ALLDOMAIN_LIST:
                requestMethod = 1;
                break;
            case HttpUrls.GET_AUTH_TOKEN:
                requestMethod = 1;
                break;
            case HttpUrls.GET_GROUP_LIST:
            case HttpUrls.GET_USER_LIST:
            case HttpUrls.GET_MAILUSER_LIST:
            case HttpUrls.GET_MAILUSER_INFO:
                requestMethod = 0;
                params.put("limit", "1000");
                params.put("offset", "0");
                break;
            case HttpUrls.GET_EIS_LIST:
                // pid is forced to "0", and because each put replaces the previous value, the
                // request ends with limit 5000 and offset 0.
                params.put("pid", "0");
                params.put("limit", "1000");
                params.put("offset", "0");
                params.put("limit", "5000");
                params.put("offset", "0");
                break;
            case HttpUrls.GET_SINOLAB_GROUP_LIST:
                params.put("limit", "5000");
                params.put("offset", "0");
                break;
            default:
                requestMethod = 0;
                break;
        }

        try {
            // The request id is 10000 plus the code, e.g. 10007 for GET_USER_LIST.
            asynchronousRequestByHeaders(requestMethod, headers, HttpUrls.getRequestUrl(reqCode, account),
                    10000 + reqCode, params, callback);
        } catch (Exception e) {
            Log.e("asynchronousRequestByHeaders", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

}
