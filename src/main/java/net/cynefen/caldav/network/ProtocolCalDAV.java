/*
 * Wraps WebDAV/CalDAV requests made with the Sardine OkHttp client: listing a collection,
 * downloading a resource as a stream, uploading text and deleting. Each instance method builds a
 * fresh OkHttpSardine and sets credentials from the given Account before its single request, so no
 * connection state carries over between calls. Callers reach the class through a lazily created
 * singleton, which also holds a base CalDAV path that callers set. The static getBaseUrl stores
 * the account's CalDAV address in a global constant on first use.
 */
package net.cynefen.caldav.network;

import com.tencent.mars.xlog.Log;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;

import org.apache.commons.lang3.StringUtils;

public class ProtocolCalDAV {

    private static ProtocolCalDAV instance;

    /**
     * Synchronized so that two threads calling at the same time cannot each create their own
     * instance.
     */
    public synchronized static ProtocolCalDAV getInstance() {
        if (null == instance) {
            instance = new ProtocolCalDAV();
        }
        return instance;
    }

    private String BaseCalDavPath;

    public String getBaseCalDavPath() {
        // Logs at error level on every read, and appending "" prints null as the text "null" when
        // no path has been set.
        Log.e("拿日历basepath ", BaseCalDavPath + "");
        return BaseCalDavPath;
    }

    public void setBaseCalDavPath(String baseCalDavPath) {
        BaseCalDavPath = baseCalDavPath;
    }

    /**
     * 获取基础路径
     */
    public List<DavResource> getBasicPath(Account maccount, String url) throws Exception {
        List<DavResource> resources = null;
        Sardine sardine = new OkHttpSardine();
        // The user name is the account email, and the password is a JWT built from the account
        // token and the shared secret when the account has MFA, otherwise the stored password; the
        // trailing true asks Sardine to send the credentials preemptively instead of waiting for a
        // challenge.
        sardine.setCredentials(maccount.getEmail(), maccount.getIsHavemfa() ? maccount.getPasswordJWT(maccount.getToken(), Secret.getInstance().getSecret())
                : maccount.getPassword(), true);
        // URI.create throws IllegalArgumentException on a malformed url before any request is
        // sent; list issues a PROPFIND and returns the collection plus its members.
        resources = sardine.list(URI.create(url).toString());
        Log.i("getBasicPath---- ", resources.toString());
        return resources;
    }

    /***
     * 获取子目录的列表信息
     * path完整路径
     */
    public List<DavResource> getList(Account maccount, String path) throws Exception {
        List<DavResource> resources = null;
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(maccount.getEmail(), maccount.getIsHavemfa() ? maccount.getPasswordJWT(maccount.getToken(), Secret.getInstance().getSecret())
                : maccount.getPassword(), true);
        resources = sardine.list(URI.create(path).toString());
        return resources;
    }

    /**
     * 下载文件
     * path - full url para
     */
    public InputStream getData(Account maccount, String path) throws Exception {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(maccount.getEmail(), maccount.getIsHavemfa() ? maccount.getPasswordJWT(maccount.getToken(), Secret.getInstance().getSecret())
                : maccount.getPassword(), true);
        // The returned stream reads the response body, so the caller owns it and must close it.
        return sardine.get(path);
    }

    /**
     * 上传文件
     */
    public void addFile(Account maccount, String url, String text) throws Exception {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(maccount.getEmail(), maccount.getIsHavemfa() ? maccount.getPasswordJWT(maccount.getToken(), Secret.getInstance().getSecret())
                : maccount.getPassword(), true);
        // getBytes encodes with the platform default charset, and the PUT stores the body under
        // the url with content type text/xml.
        sardine.put(url, text.getBytes(), "text/xml");
    }

    public void delfile(Account maccount, String path) throws Exception {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(maccount.getEmail(), maccount.getIsHavemfa() ? maccount.getPasswordJWT(maccount.getToken(), Secret.getInstance().getSecret())
                : maccount.getPassword(), true);
        sardine.delete(path);
    }

    public static String getBaseUrl(Account mAccount) {

        // Only the first call reads the account's config: once set, later calls return the stored
        // value whatever account they pass, and a blank CalDAV setting is stored as "".
        if (net.cynefen.ares.framework.constant.GlobalConstants.BASE_WEBDAV_URL == null) {
            if (StringUtils.isNotBlank((mAccount.getConfig().getCaldav()))) {
                net.cynefen.ares.framework.constant.GlobalConstants.BASE_WEBDAV_URL = mAccount.getConfig().getCaldav();
            } else {
                net.cynefen.ares.framework.constant.GlobalConstants.BASE_WEBDAV_URL = "";
            }
        }
        return net.cynefen.ares.framework.constant.GlobalConstants.BASE_WEBDAV_URL;
    }
}
