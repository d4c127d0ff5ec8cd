/*
 * Replaces createDirectory so that a new collection is made as a CardDAV address book, sending the
 * fixed XML below as an extended MKCOL. Any status outside 200–299 turns into an IOException; a
 * 2xx status returns with nothing read from the body.
 */
package com.net.eyou.contactdata.cloudcontact.network;

import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * CardDAV 的 Sardine：createDirectory 用扩展 MKCOL 建一个地址簿（resourcetype 为 collection + addressbook），
 * 其余调用同 OkHttpSardine。认证由传入的 OkHttpClient 负责。
 */
public class CardHttpSardine extends OkHttpSardine {
    private static final String MKCOL_ADDRESSBOOK_BODY =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<D:mkcol xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\">"
                    + "<D:set><D:prop><D:resourcetype><D:collection/><C:addressbook/></D:resourcetype></D:prop></D:set>"
                    + "</D:mkcol>";

    /**
     * Kept here because createDirectory builds and runs its own request instead of calling the
     * parent.
     */
    private final OkHttpClient mClient;

    public CardHttpSardine(OkHttpClient client) {
        super(client);
        mClient = client;
    }

    /** 失败时抛出 IOException，消息含 "状态码 原因"，例如 "403 Forbidden" */
    @Override
    public void createDirectory(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .method("MKCOL", RequestBody.create(MKCOL_ADDRESSBOOK_BODY, MediaType.get("application/xml; charset=utf-8")))
                .build();
        // Closing the response in try-with-resources frees its connection whether the call
        // succeeds or throws below.
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("MKCOL " + url + " failed: " + response.code() + " " + response.message());
            }
        }
    }
}
