/*
 * Stand-in for okhttputils' PostStringBuilder (com.zhy:okhttputils 2.6.2, not served here): POST
 * of one string with the given media type.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected Request request(Request.Builder builder) {
        return builder.url(url).post(RequestBody.create(mediaType, content)).build();
    }
}
