/*
 * Runs CardDAV requests through the Sardine WebDAV client using an account's credentials: listing
 * (PROPFIND), download (GET), collection creation (MKCOL), vCard upload (PUT) and deletion. Each
 * call builds a fresh client and chooses the password the same way. MFA accounts send a JWT built
 * from the account token and the app secret, and all other accounts send the stored password.
 * getBaseUrl reads the CardDAV address from the account's config on every call.
 */
package com.net.eyou.contactdata.cloudcontact.network;

import com.tencent.mars.xlog.Log;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.BasicAuthenticator;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述： carddav协议接口方法
 **/
public class ProtocolWebDAV {
    /**
     * Created lazily by getInstance; it keeps no other state, since every method builds its own
     * client.
     */
    private static ProtocolWebDAV instance;

    public static synchronized ProtocolWebDAV getInstance() {
        if (instance == null) {
            instance = new ProtocolWebDAV();
        }
        return instance;
    }

    /**
     * Logs the account email and the full resource listing.
     */
    public List<DavResource> getBasicPath(Account account, String url) throws IOException {//PROPFIND 获取资源类型
        Sardine sardine = new OkHttpSardine();
        Log.d("email", account.getEmail());
        // The true flag makes Sardine send the credentials preemptively instead of waiting for a
        // 401 challenge.
        sardine.setCredentials(account.getEmail(), account.getIsHavemfa() ? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()) : account.getPassword(), true);
        // URI.create throws IllegalArgumentException for a malformed url before any request is
        // sent.
        List<DavResource> resources = sardine.list(URI.create(url).toString());
        Log.i("getBasicPath---- ", resources.toString());
        return resources;
    }

    public List<DavResource> getList(Account account, String url) throws IOException {//PROPFIND 获取联系人列表
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(account.getEmail(), account.getIsHavemfa() ? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()) : account.getPassword(), true);
        return sardine.list(URI.create(url).toString());
    }

    public InputStream getData(Account account, String url) throws IOException {//GET
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(account.getEmail(), account.getIsHavemfa() ? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()) : account.getPassword(), true);
        // The caller owns the returned stream and must close it.
        return sardine.get(url);
    }


    public void addfile(Account account, String path) throws IOException {//MKCOL 创建新联系人文件夹
        // Unlike the other calls, MKCOL goes through CardHttpSardine with an OkHttp authenticator,
        // which sends credentials only in answer to a 401 challenge.
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .authenticator(new BasicAuthenticator(account.getEmail(), account.getIsHavemfa() ? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()) : account.getPassword()));
        OkHttpClient client = builder.build();
        Sardine sardine = new CardHttpSardine(client);
        sardine.createDirectory(path);
    }

    public void adduser(Account account, String url, String linkcard) throws IOException {//PUT
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(account.getEmail(), account.getIsHavemfa() ? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()) : account.getPassword(), true);
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        sardine.put(url, linkcard.getBytes(), "text/vcard");
    }

    public void delfile(Account account, String url) throws IOException {//DELETE
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(account.getEmail(), account.getIsHavemfa() ? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()) : account.getPassword(), true);
        sardine.delete(url);
    }

    /**
     * 返回 CardDAV 基础地址，每次从账户配置读取，未配置时为空串
     */
    public static String getBaseUrl(Account account) {
        // Read from the given account on every call, "" when it has no CardDAV address. The
        // global BASE_WEBDAV_URL is left alone, as the CalDAV client caches its own address there.
        String baseUrl;
        // isNotBlank treats null, empty and whitespace-only addresses alike, so each of them gives
        // "".
        if (StringUtils.isNotBlank(account.getConfig().getCarddav())) {
            baseUrl = account.getConfig().getCarddav();
        } else {
            baseUrl = "";
        }
        return baseUrl;
    }
}
