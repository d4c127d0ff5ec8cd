/*
 * Builds and sends network-disk API requests on top of BasicProtocol. Each numbered method fills a
 * claims map and passes a scene number to requestDataFromServer, which picks POST or not from the
 * scene, takes the URL from HttpUrls for that scene and file id, and uses 10000 plus the scene as
 * the request code handed back with the VmailCallBack. requestHeader builds the Authorization
 * header for the token request, choosing a JWT bearer or an oauth token form from the account's
 * MFA flag.
 */
package net.cynefen.ecloud.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.http.BasicProtocol;
import net.cynefen.ares.framework.http.VmailCallBack;

/**
 * 磁盘的接口协议类
 */
public class DiscProtocol extends BasicProtocol {

    /**
     * Shared instance; getInstance creates it once under the class lock.
     */
    public static DiscProtocol instance;

    public static synchronized DiscProtocol getInstance() {
        if (instance == null) {
            instance = new DiscProtocol();
        }
        return instance;
    }

    protected Map<String, String> requestHeader(Account account, Context context) {
        Map<String, String> header;
        // MFA accounts get the base headers plus a JWT built from the access_token claim and the
        // Secret value; other accounts get only the oauth header, without base headers.
        if (account.getIsHavemfa()) {
            Map<String, String> claims = new HashMap<>();
            claims.put("access_token", account.getToken());
            header = getBaseHeaders(context);
            header.put("Authorization", getBearerJWT(claims, Secret.getInstance().getSecret()));
        } else {
            header = new HashMap<>();
            String bearJwt = "oauth oauth_token=\"" + account.getToken() + "\"";
            header.put("Authorization", bearJwt);
        }
        return header;
    }

    //1
    public void userAuth(Account account, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("grant_type", "password");
        claims.put("client", "vmail");
        claims.put("username", account.getEmail());
        claims.put("password", account.getPassword());

        // A null first argument and empty fid send scene 1 with no user and no file id in the URL;
        // the password grant sends email and password as claims.
        requestDataFromServer(null, 1, "", claims, vmailCallBack);
    }

    //2
    public void getToken(Account account, Context context, VmailCallBack vmailCallBack) {
        // Goes through asynchronousRequestByHeaders instead of requestDataFromServer: POST (1)
        // with an empty body, request code 10001, URL from scene 2 on the base URL.
        asynchronousRequestByHeaders(1, requestHeader(account, context), HttpUrls.getRequestUrl(2, "",
                HttpUrls.getBaseUrl()), 10001, new HashMap<String, String>(), vmailCallBack);
    }

    //3
    public void getFilelist(String email, String fid, String page, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("page", page);
        requestDataFromServer(email, 3, fid, claims, vmailCallBack);
    }

    //4
    public void getFilepath(String email, String fids, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("filter", "path");
        requestDataFromServer(email, 4, fids, claims, vmailCallBack);
    }

    //5
    public void getFileinfo(String email, String fids, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("filter", "file");
        requestDataFromServer(email, 5, fids, claims, vmailCallBack);
    }

    //6
    public void getNofilename(String email, String fid, String filename, String filetype,
                              VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("fname", filename);
        claims.put("ftype", filetype);
        requestDataFromServer(email, 6, fid, claims, vmailCallBack);
    }

    //7
    public void getSelectfile(String email, String fids, VmailCallBack vmailCallBack) {

        Map<String, String> claims = new HashMap<>();
        // The fids argument is sent as the search keyword, and the URL gets an empty file id.
        claims.put("keyword", fids);
        requestDataFromServer(email, 7, "", claims, vmailCallBack);
    }

    //8
    public void getFoldergetfile(String email, String fid, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("filter", "folder");
        requestDataFromServer(email, 8, fid, claims, vmailCallBack);
    }

    //9
    public void postaddfile(String email, String fid, String name, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("type", "folder");
        claims.put("name", name);
        // Scenes 9 and 10 differ by the "type" claim, folder versus file; both are sent as POST.
        requestDataFromServer(email, 9, fid, claims, vmailCallBack);
    }

    //10
    public void postuploadfile(String email, String fid, String filesize, String filename, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("type", "file");
        claims.put("name", filename);
        claims.put("size", filesize);
        requestDataFromServer(email, 10, fid, claims, vmailCallBack);
    }

    //11
    public void postuploadfilecontent(String email, String fileid, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("type", "upload");
        requestDataFromServer(email, 11, fileid, claims, vmailCallBack);
    }

    //12
    public void postaddshare(String email, String fileid, String time, String haspsd, String iscdn, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("expiration_time", time);
        claims.put("has_password", haspsd);
        claims.put("is_cdn", iscdn);

        requestDataFromServer(email, 12, fileid, claims, vmailCallBack);
    }

    //13
    public void getdownloadfile(String email, String fileid, String iscdn, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        claims.put("is_cdn", iscdn);
        requestDataFromServer(email, 13, fileid, claims, vmailCallBack);
    }

    //14
    public void getlastshare(String email, String fileid, VmailCallBack vmailCallBack) {
        Map<String, String> claims = new HashMap<>();
        // Empty claims; only the file id in the URL picks the share.
        requestDataFromServer(email, 14, fileid, claims, vmailCallBack);
    }

    /**
     * Sends a disk request for the given scene; only scenes above 2 are dispatched,
     * using request code 10000 + scene.
     */
    public void requestDataFromServer(String token, int scenes, String fid, Map<String, String> claims, VmailCallBack vmailCallBack) {
        // A null claims map becomes an empty one, so callers may pass null.
        if ( claims == null ) {
            claims = new HashMap<String, String>();
        }
        // Example: scene 9 gives hasPost 1 and request code 10009; scene 5 gives hasPost 0 and
        // 10005. The scene wrappers pass the account email as the first argument.
        int hasPost = (scenes == 1 || scenes == 2 || scenes == 9 || scenes == 10 || 12 == scenes) ? 1 : 0;
        // Example: scene 13 gives hasPost 0, request code 10013, and a URL built from fid.
        if ( scenes > 0 ) {
            try {
                // Exceptions thrown while starting the request are printed and not rethrown.
                asynchronousRequestByType(hasPost, token, HttpUrls.getDefaultRequestUrl(scenes, fid), 10000 + scenes, claims, vmailCallBack);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }
}
