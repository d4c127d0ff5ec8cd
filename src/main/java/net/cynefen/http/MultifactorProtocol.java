/*
 * Builds and sends the client's multifactor login requests. Each public method fills a parameter
 * map and a header map, then hands a request-type code from HttpUrls to requestDataFromServer.
 * That method turns the code into an HTTP method number, a URL from HttpUrls.getRequestUrl and a
 * request id of code plus 10000. It then issues an asynchronous JSON request through the inherited
 * BasicProtocol call, and the result goes to the given VmailCallBack. Calls that carry a token put
 * their parameters into an Authorization value from getBearerJWT. A single shared instance holds
 * the Context used for the base headers.
 */
package net.cynefen.http;

import android.content.Context;

import com.tencent.mars.xlog.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.Base64Utils;

import okhttp3.MediaType;

import org.apache.commons.lang3.StringUtils;

public class MultifactorProtocol extends BasicProtocol {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MultifactorProtocol instance;
    /**
     * Held for the singleton's lifetime and passed to getBaseHeaders or getBaseHeadersAppKey on
     * every request.
     */
    private Context context;

    /**
     * Synchronized so that two threads cannot each create an instance. The Context from the first
     * call is kept, and any later Context argument is ignored.
     */
    public static synchronized MultifactorProtocol getInstance(Context context) {
        if (null == instance)
            instance = new MultifactorProtocol(context);
        return instance;
    }

    private MultifactorProtocol(Context context) {
        super();
        this.context = context;
    }


    /**
     * 获得短信和二维码接口
     *
     * @param account
     * @param callBack
     */
    public void mfaLogin(Account account, VmailCallBack callBack) {
        // Plain credentials go into the request body, whereas the SinoLab variants below
        // Base64-encode the password.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_name", account.getEmail());
        paramMap.put("password", account.getPassword());

        Map<String, String> headerMap = getBaseHeaders(context);
        // When the Secret singleton holds a blank value, the extra header X-Update-Devicekey: 1 is
        // added. The same check recurs in most methods below.
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap, HttpUrls.POST_MFA_LOGIN, paramMap, callBack);
    }

    /**
     * 获得短信和二维码接口
     *
     * @param account
     * @param otpCode
     * @param callBack
     */
    public void mfaLoginforcode(Account account, String otpCode, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_name", account.getEmail());
        paramMap.put("password", account.getPassword());
        // The one-time code travels in the same body as the credentials, as a POST to the /otp
        // suffix.
        paramMap.put("otp_code", otpCode);

        Map<String, String> headerMap = getBaseHeaders(context);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap, HttpUrls.POST_MFA_CODELOGIN, paramMap, callBack);
    }


    /**
     * 一步认证方式获得短信和二维码接口
     *
     * @param account
     * @param smsCode
     * @param callBack
     */
    public void mfaLogin(Account account, String smsCode, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_name", account.getEmail());
        paramMap.put("password", account.getPassword());

        Map<String, String> headerMap = getBaseHeaders(context);
        // Credentials go only into the Authorization value, built with an empty second argument.
        // The body is null, which requestDataFromServer replaces with an empty map, and the URL
        // has no suffix.
        String bearerJWT = getBearerJWT(paramMap, "");
        headerMap.put("Authorization", bearerJWT);
        requestDataFromServer(headerMap, HttpUrls.POST_MFA_LOGINBYAYTHORIZATION,
                null, callBack);
    }

    /**
     * 获得短信验证码
     *
     * @param account
     * @param callBack
     */
    public void mfaSendSMS(String account, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("sms", account);

        // No Authorization header is sent here. The string goes in the body under the sms key, and
        // because GET_SMS_CODE is not in the POST or PUT lists, the method number stays 0.
        requestDataFromServer(getBaseHeaders(context), HttpUrls.GET_SMS_CODE,
                paramMap, callBack);
    }

    /**
     * 一步认证方式获得短信验证码
     *
     * @param account
     * @param callBack
     */
    public void mfaSendSMSByAuth(String token, String account, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("request_token", token);
        Map<String, String> headerMap = getBaseHeaders(context);
        // The token reaches the server only inside the Authorization value, with account as the
        // second getBearerJWT argument. No body is sent.
        String bearerJWT = getBearerJWT(paramMap, account);
        headerMap.put("Authorization", bearerJWT);
        requestDataFromServer(headerMap,
                HttpUrls.GET_SMS_CODEBYAYTHORIZATION, null, callBack);
    }


    /**
     * 短信验证码验证
     *
     * @param account
     * @param smsCode
     * @param callBack
     */
    public void mfaSMSCodeVerify(String account, String smsCode, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("code", account);

        // Both values are placed only in the map given to getBearerJWT, with token as its second
        // argument. The request itself is a POST to /sms with an empty body.
        paramMap.put("request_token", smsCode);


        Map<String, String> headerMap = getBaseHeaders(context);
        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        requestDataFromServer(headerMap,
                HttpUrls.POST_SMS_CODEVERIFY,
                null, callBack);
    }

    /**
     * 获得认证列表
     *
     * @param account
     * @param callBack
     */
    public void getmfaList(String account, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("request_token", token);
        Map<String, String> headerMap = new HashMap<String, String>();

        Map<String, String> headerBaseMap = getBaseHeaders(context);
        // Only headerBaseMap is sent, so the request token reaches the server solely through the
        // Authorization value.
        String bearerJWT = getBearerJWT(paramMap, account);
        headerBaseMap.put("Authorization", bearerJWT);
        requestDataFromServer(headerBaseMap, HttpUrls.GET_MFA_LIST,
                null, callBack);
    }

    /**
     * 获得问题列表
     *
     * @param account
     * @param callBack
     */
    public void getQuestion(String account, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // request_token takes the account argument and token is the second getBearerJWT argument,
        // the same order postAnswer uses.
        paramMap.put("request_token", account);

        Map<String, String> headerMap = getBaseHeaders(context);
        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        requestDataFromServer(headerMap,
                HttpUrls.GET_MFA_QUESTION, null, callBack);
    }

    /**
     * 上传答案
     *
     * @param list
     * @param account
     * @param token
     * @param callBack
     */
    public void postAnswer(List<Map<String, String>> list, String account, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("request_token", account);
        // list.toString() uses the standard collection format, so two answers become a string such
        // as [{id=1, text=a}, {id=2, text=b}]. The value is sent only inside the Authorization
        // value.
        paramMap.put("answer", list.toString());

        Map<String, String> headerMap = getBaseHeaders(context);
        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        requestDataFromServer(headerMap, HttpUrls.POST_MFA_ANSWER, null, callBack);

    }

    /**
     * * 获得二维码
     *
     * @param callBack
     */
    public void mfaQrcodeLogin(VmailCallBack callBack) {
        // The empty map becomes an empty body, on a type whose method number stays 0.
        HashMap<String, String> paramMap = new HashMap<String, String>();

        Map<String, String> headerBaseMap = getBaseHeaders(context);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerBaseMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerBaseMap,
                HttpUrls.GET_MFA_QRCODE, paramMap, callBack);
    }


    /**
     * 二维码信息发送
     *
     * @param account
     * @param info
     * @param callBack VmailCallBack
     */
    public void mfaQrcodeLoginInfo(Account account, String info, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("code", info);
        // The same two values go both into the body and into the getBearerJWT input.
        paramMap.put("access_token", account.getToken());
        Map<String, String> headerMap = getBaseHeaders(context);
        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap,
                HttpUrls.POST_MFA_QRCODE, paramMap, callBack);
    }

    /**
     * 二维码状态确认
     *
     * @param account
     * @param info
     * @param codeState
     * @param callBack  VmailCallBack
     */
    public void mfaQrcodeLoginState(Account account, String info, String codeState, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("code", info);
        paramMap.put("access_token", account.getToken());
        // Sent with method number 2, the only type requestDataFromServer treats as PUT, to the
        // /qrcode/state suffix.
        paramMap.put("state", codeState);
        Map<String, String> headerMap = getBaseHeaders(context);
        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap,
                HttpUrls.PUT_MFA_QRCODESTATE, paramMap, callBack);
    }


    /**
     * 二维码信息发送
     *
     * @param account
     * @param info
     * @param callBack VmailCallBack
     */
    public void mfaQrcodeCNPCLoginInfo(Account account, String info, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("code", info);
        paramMap.put("access_token", account.getToken());
        Map<String, String> headerMap = null;

        // The app key depends on the server URL. A URL containing this literal address uses the
        // fixed literal key, and any other URL uses the key MailConfigManager holds for the
        // account's domain. A null server URL throws here, before any request is made.
        if (account.getmServerUrl().contains("203.0.113.25")) {
            headerMap = getBaseHeadersAppKey(context, "YOUR_TEST_APP_KEY");
        } else {
            headerMap = getBaseHeadersAppKey(context, MailConfigManager
                    .getInstance().getAppKey(account.getDomain()));
        }

        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap,
                HttpUrls.POST_CNPCMFA_QRCODEINFO, paramMap, callBack);
    }

    /**
     * 二维码状态确认
     *
     * @param account
     * @param info
     * @param codeState
     * @param callBack  VmailCallBack
     */
    public void mfaQrcodeCNPCLoginState(Account account, String info, String codeState, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("code", info);
        paramMap.put("access_token", account.getToken());
        paramMap.put("state", codeState);

        Map<String, String> headerMap = null;
        // Same app-key choice as mfaQrcodeCNPCLoginInfo. This request is a POST to the /state
        // suffix.
        if (account.getmServerUrl().contains("203.0.113.25")) {
            headerMap = getBaseHeadersAppKey(context, "YOUR_TEST_APP_KEY");
        } else {
            headerMap = getBaseHeadersAppKey(context, MailConfigManager
                    .getInstance().getAppKey(account.getDomain()));
        }
        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap,
                HttpUrls.POST_CNPCMFA_QRCODESTATE, paramMap, callBack);
    }


    /**
     * 动态口令验证
     *
     * @param account
     * @param sOTPCode
     * @param callBack
     */
    public void getSinoLabOTPCodeVerify(Account account, String sOTPCode, VmailCallBack callBack) {
        try {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_name", account.getEmail());
            // The password is Base64-encoded from its UTF-8 bytes and trimmed. getBytes declares a
            // checked encoding exception, which the try block has to handle.
            paramMap.put("password", Base64Utils.encode(account.getPassword().getBytes("UTF-8")).trim());
            paramMap.put("otp_code", sOTPCode);

            Map<String, String> headerMap = getBaseHeaders(context);
            if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
                headerMap.put("X-Update-Devicekey", "1");
            }
            requestDataFromServer(headerMap, HttpUrls.GET_MFA_SINOLABCODELOGIN, paramMap, callBack);
        } catch (Exception e) {
            // Any failure while building the request is logged and swallowed, and callBack is not
            // invoked from this method.
            e.printStackTrace();
            Log.e("getSinoLabSMSCode", e.getLocalizedMessage());
        }
    }

    public void postSinoLabOTPCodeLogin(String result, Account account, String token, VmailCallBack callBack) {
        // result fills user_name and the account's stored token fills request_token. Both reach
        // the server only through the Authorization value, since the body is null.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_name", result);
        paramMap.put("request_token", account.getToken());

        Map<String, String> headerMap = getBaseHeaders(context);

        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap, HttpUrls.POST_MFA_SINOLABCODELOGIN, null, callBack);
    }

    /**
     * 获得短信验证码
     *
     * @param account
     * @param callBack
     */
    public void getSinoLabSMSCode(Account account, VmailCallBack callBack) {
        try {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_name", account.getEmail());
            // Same password encoding as getSinoLabOTPCodeVerify. This request goes to /sms with
            // method number 0, because its type is neither POST nor PUT.
            paramMap.put("password", Base64Utils.encode(account.getPassword().getBytes("UTF-8")).trim());
            Map<String, String> headerMap = getBaseHeaders(context);
            if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
                headerMap.put("X-Update-Devicekey", "1");
            }
            requestDataFromServer(headerMap, HttpUrls.GET_MFA_SINOLABSMSCODELOGIN, paramMap, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getSinoLabSMSCode", e.getLocalizedMessage());
        }
    }


    /**
     * 短信验证码验证
     *
     * @param account
     * @param sOTPCode
     * @param callBack
     */
    public void getSinoLabSMSCodeVerify(Account account, String sOTPCode, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The code is checked by a POST to /sms, with the user name, stored token and code carried
        // only inside the Authorization value.
        paramMap.put("user_name", account.getEmail());
        paramMap.put("request_token", account.getToken());
        paramMap.put("code", sOTPCode);

        Map<String, String> headerMap = getBaseHeaders(context);
        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap, HttpUrls.POST_MFA_SINOLABSMSCODEVERIFY, null, callBack);
    }

    public void postSinoLabSMSCodeLogin(String result, Account account, String token, VmailCallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Mirrors postSinoLabOTPCodeLogin but targets the /sms/pick suffix.
        paramMap.put("user_name", result);
        paramMap.put("request_token", account.getToken());

        Map<String, String> headerMap = getBaseHeaders(context);

        String bearerJWT = getBearerJWT(paramMap, token);
        headerMap.put("Authorization", bearerJWT);
        if (StringUtils.isBlank(Secret.getInstance().getSecret())) {
            headerMap.put("X-Update-Devicekey", "1");
        }
        requestDataFromServer(headerMap, HttpUrls.POST_MFA_SINOLABSMSCODELOGIN, null, callBack);
    }

    public void getSSOlogin(HashMap<String, String> paramMap, String url, VmailCallBack callBack) {

        // Bypasses HttpUrls and uses the caller's URL as given, with method number 0, an empty
        // second argument and request id 10000. That id is the same one requestDataFromServer
        // computes for POST_MFA_LOGIN (0 + 10000).
        asynchronousRequestByType(0, "", url, 10000, paramMap, callBack);


    }


    /**
     * @param headerMap
     * @param requestType 请求类型，取值见 HttpUrls 中的常量
     * @param callBack
     */
    public void requestDataFromServer(Map headerMap, int requestType, Map<String, String> requestMap, VmailCallBack callBack) {
        // 0 is the method number for every type not listed in the switch, such as GET_MFA_LIST or
        // GET_SMS_CODE.
        int method = 0;
        Map<String, String> paramMap = new HashMap<>();
        // A null map is replaced by an empty one, so the inherited request always receives a map.
        // A non-null map is passed on as the same object.
        if (requestMap != null) {
            paramMap = requestMap;
        }
        switch (requestType) {
            // Ten types share method number 1. A new type must be added here as well as in
            // HttpUrls.getRequestUrl, or it gets method number 0 and the bare URL.
            case HttpUrls.POST_CNPCMFA_QRCODEINFO:
            case HttpUrls.POST_CNPCMFA_QRCODESTATE:
            case HttpUrls.POST_MFA_SINOLABSMSCODELOGIN:
            case HttpUrls.POST_MFA_SINOLABSMSCODEVERIFY:
            case HttpUrls.POST_MFA_QRCODE:
            case HttpUrls.POST_MFA_CODELOGIN:
            case HttpUrls.POST_MFA_ANSWER:
            case HttpUrls.POST_MFA_SINOLABCODELOGIN:
            case HttpUrls.POST_SMS_CODEVERIFY:
            case HttpUrls.POST_MFA_LOGIN:
                // POST
                method = 1;
                break;

            case HttpUrls.PUT_MFA_QRCODESTATE:
                // PUT
                method = 2;
                break;

            default:
                break;
        }
        try {
            // The request id is requestType + 10000, so POST_MFA_ANSWER (7) gives 10007. Every
            // request is declared as UTF-8 JSON.
            asynchronousRequestByHeaders(
                    method,
                    MediaType.parse("application/json; charset=utf-8"),
                    headerMap, HttpUrls.getRequestUrl(requestType),
                    requestType + 10000, paramMap, callBack);
        } catch (Exception e) {
            // Exceptions thrown while starting the request are logged under a fixed tag and are
            // not passed to callBack.
            e.printStackTrace();
            Log.e("mfarequestDataFromServer", e.getLocalizedMessage());
        }
    }


}
