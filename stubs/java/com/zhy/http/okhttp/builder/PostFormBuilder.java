/*
 * Stand-in for okhttputils' PostFormBuilder (com.zhy:okhttputils 2.6.2, not served here): POST of
 * the params as a url-encoded form, or as multipart form data once a file is added.
 */
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private Map<String, String> params;
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[] {name, filename, file});
        return this;
    }

    @Override
    protected Request request(Request.Builder builder) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (Object[] file : files) {
                String filename = (String) file[1];
                String type = URLConnection.guessContentTypeFromName(filename);
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart((String) file[0], filename, RequestBody.create(mediaType, (File) file[2]));
            }
            body = multipart.build();
        }
        return builder.url(url).post(body).build();
    }
}
