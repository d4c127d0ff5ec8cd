/*
 * Sends get_mail_status, recall_mail and get_gw_sso requests to the account's JSON API. Each
 * public method builds base headers carrying a bearer JWT, made from the account's access token
 * and the shared secret. It then hands off to requestDataFromServer, which picks the HTTP method,
 * builds the URL through MailUrls, and chooses header or token authentication from the account's
 * MFA flag.
 */
package net.cynefen.ares.mail.http.mailwithdraw;

import android.content.Context;

import com.tencent.mars.xlog.Log;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;

public class MailProtocol extends BasicProtocol {
    Context context;
    public MailProtocol(Context context) {
        this.context = context;
    }

    public static MailProtocol instance;
    /**
     * Keeps the first Context passed in; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized MailProtocol getInstance(Context context) {
        if (instance == null) {
            instance = new MailProtocol(context);
        }
        return instance;
    }
    /**
     * Sends no parameters; the mail id travels in the URL query.
     */
    public void getMailstatus(Account account,String mail_id, VmailCallBack vmailCallBack) {

        Map<String, String> params = new HashMap<>();

        Map<String, String> headers = getBaseHeaders(context);
        Map<String, String> tokenBody = new HashMap<String, String>();
        tokenBody.put("access_token", account.getToken());
        headers.put("Authorization", getBearerJWT(tokenBody, Secret.getInstance().getSecret()));
        requestDataFromServer(account, headers, MailUrls.GET_MAILSTATUS,mail_id, params, vmailCallBack);
    }
    /**
     * The emails string is the only parameter; the mail id goes into the URL.
     */
    public void recallmail(Account account,String mail_id,String emails, VmailCallBack vmailCallBack) {

        Map<String, String> params = new HashMap<>();
        params.put("emails", emails);
        Map<String, String> headers = getBaseHeaders(context);
        Map<String, String> tokenBody = new HashMap<String, String>();
        tokenBody.put("access_token", account.getToken());
        headers.put("Authorization", getBearerJWT(tokenBody, Secret.getInstance().getSecret()));
        requestDataFromServer(account, headers, MailUrls.RECALL_MAIL, mail_id, params, vmailCallBack);
    }
    /**
     * Passes an empty mail id because MailUrls builds the SSO path without it.
     */
    public void getgeSSO(Account account, VmailCallBack vmailCallBack) {

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = getBaseHeaders(context);
        Map<String, String> tokenBody = new HashMap<String, String>();
        tokenBody.put("access_token", account.getToken());
        headers.put("Authorization", getBearerJWT(tokenBody, Secret.getInstance().getSecret()));
        requestDataFromServer(account, headers, MailUrls.POST_GETWGWSSO,"", params, vmailCallBack);
    }
    /**
     * The request code is requestType plus 10000; for example, RECALL_MAIL gives 10002. Accounts
     * without MFA use the raw-token call, and the headers argument goes unused. Exceptions thrown
     * while starting the request are logged and not rethrown.
     */
    public void requestDataFromServer(Account account, Map<String, String> headers, int requestType, String mail_id, Map<String, String> params, VmailCallBack vmailCallBack) {
        if (params == null) {
            params = new HashMap<>();
        }
        // 1 for POST requests, 0 otherwise
        int method = 0;
        // Recall and SSO use method 1; status lookup keeps 0.
        if (requestType == MailUrls.RECALL_MAIL||requestType == MailUrls.POST_GETWGWSSO) {
            method = 1;
        }
        try {
            if(!account.getIsHavemfa()){
                asynchronousRequestByType(method, account.getToken(), MailUrls.getRequestUrl(requestType,mail_id, MailUrls.getBaseUrl()), requestType + 10000, params, vmailCallBack);
            }else {
                asynchronousRequestByHeaders(method, headers, MailUrls.getRequestUrl(requestType,mail_id, MailUrls.getBaseUrl()), requestType + 10000, params, vmailCallBack);
            }
        }catch (Exception e)
        {
            Log.e("requestDataFromServer",e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

}
