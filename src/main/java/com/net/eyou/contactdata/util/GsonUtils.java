/*
 * Turns server JSON text into objects through one shared Gson instance. There are two entry
 * points: a Class for plain types, and a type token for generic types, whose element type would
 * otherwise be lost.
 */
package com.net.eyou.contactdata.util;

import com.google.gson.Gson;
import com.google.common.reflect.TypeToken;

/**
 * 服务器 JSON 转对象。
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T convertObj(String json, Class<T> clazz) {
        // Gson returns null for null input and throws when the JSON does not match the target
        // type.
        return GSON.fromJson(json, clazz);
    }

    /** 按 TypeToken 的类型转换，例如 List&lt;StructEvent&gt; */
    public static <T> T convertList(String json, TypeToken<T> typeToken) {
        // The token is usually an anonymous subclass, such as new TypeToken<List<X>>(){}, whose
        // captured generic type is passed to Gson through getType.
        return GSON.fromJson(json, typeToken.getType());
    }
}
