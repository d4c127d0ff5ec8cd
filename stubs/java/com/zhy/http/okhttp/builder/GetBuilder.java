/*
 * Stand-in for okhttputils' GetBuilder (com.zhy:okhttputils 2.6.2, not served here): GET or HEAD
 * with the params in the query string.
 */
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    private final String method;
    private Map<String, String> params;

    public GetBuilder(String method) {
        this.method = method;
    }

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Request request(Request.Builder builder) {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.url(httpUrl.build()).method(method, null).build();
    }
}
