/*
 * A singleton that builds authorization headers for an account and keeps a token alive by pinging
 * the account's server. Accounts with MFA get base headers plus a bearer JWT signed with the
 * shared secret. Other accounts get an oauth Authorization header, or a raw-token request.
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

public class Protocol extends BasicProtocol {

    Context context;
    private static Protocol instance = null;

    /**
     * Keeps the first Context; later arguments are ignored.
     */
    public static synchronized Protocol getInstance(Context context) {
        if (instance == null) {
            instance = new Protocol(context);
        }
        return instance;
    }

    private Protocol(Context context) {
        this.context = context;
    }


    /**
     * With MFA, returns base headers plus a JWT bearer that wraps the access token. Without MFA,
     * returns a map holding only an oauth header with the token in quotes.
     */
    protected Map<String, String> requestHeader(Account account, Context context) {
        Map<String, String> headers;
        if(account.getIsHavemfa()){
            Map<String, String> tokenBody = new HashMap<String, String>();
            tokenBody.put("access_token", account.getToken());
            headers = getBaseHeaders(context);
            headers.put("Authorization", getBearerJWT(tokenBody, Secret.getInstance().getSecret()));
        }else{
            headers = new HashMap<>();
            headers.put("Authorization", "oauth oauth_token=\"" + (account.getToken()) + "\"");
        }
        return headers;
    }

    /**
     * Sends a GET (method 0) to the account's server URL with the ping query and request code
     * 10001, the same code MailProtocol produces for GET_MAILSTATUS. It builds its own headers
     * instead of calling requestHeader. Without MFA the token goes through
     * asynchronousRequestByType, and the headers map is not used.
     */
    public void extendToken(final Account account, final VmailCallBack mCallback) {

        Map<String, String> headers = getBaseHeaders(context);
        Map<String, String> tokenBody = new HashMap<String, String>();
        Map<String, String> param = new HashMap<>();
        if(account.getIsHavemfa()){
            tokenBody.put("access_token", account.getToken());
            headers.put("Authorization", getBearerJWT(tokenBody, Secret.getInstance().getSecret()));
            Log.d("url",account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping");
            asynchronousRequestByHeaders(0,
                    headers,
                    account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping",
                    (Integer)10001,
                    param,
                        mCallback);
        }else {
            Log.d("url",account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping");
            asynchronousRequestByType(0,
                    account.getToken(),
                    account.getmServerUrl() + "/plugin/user/jsonapi/?q=ping",
                    (Integer)10001,
                   new HashMap<String,String>(),
                    mCallback);
        }

    }
}
