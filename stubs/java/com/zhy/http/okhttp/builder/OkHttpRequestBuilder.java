/*
 * Stand-in for okhttputils' base request builder (com.zhy:okhttputils 2.6.2, not served here):
 * url, tag, headers and the id handed to the callback; build() makes the OkHttp request.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    private Object tag;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int id;

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Replaces the headers given so far. */
    public T headers(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return self();
    }

    public T addHeader(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public T id(int id) {
        this.id = id;
        return self();
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return new RequestCall(request(builder), id);
    }

    /** Sets the url, method and body on the builder that already holds tag and headers. */
    protected abstract Request request(Request.Builder builder);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
