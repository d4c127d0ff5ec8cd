/*
 * Plugs fastjson into Retrofit in both directions. Replies are read as text and parsed into the
 * declared return type. Request bodies are serialised to JSON and sent with a UTF-8 JSON media
 * type. Register it on a Retrofit builder as a converter factory.
 */
package com.pelvora.push.network;

import com.alibaba.fastjson.JSON;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts request bodies to JSON and JSON replies to objects with fastjson.
 */
public class Retrofit2ConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws java.io.IOException {
                try {
                    // value.string() reads the whole body into memory. The finally block closes
                    // the body even when parsing throws, so the connection is released.
                    return JSON.parseObject(value.string(), type);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                return RequestBody.create(JSON.toJSONString(value), MEDIA_TYPE);
            }
        };
    }
}
