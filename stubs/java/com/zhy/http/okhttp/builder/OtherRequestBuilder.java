/*
 * Stand-in for okhttputils' OtherRequestBuilder (com.zhy:okhttputils 2.6.2, not served here):
 * PUT, DELETE or PATCH with a ready request body.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected Request request(Request.Builder builder) {
        return builder.url(url).method(method, requestBody).build();
    }
}
