/*
 * Opens a raw resource by id, reads it whole as UTF-8 text and parses it as one fastjson object.
 */
package net.cynefen.ares.framework.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file from res/raw.
 */
public class RawJsonUtils {

    public static JSONObject get(Context context, int rawId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // The stream is closed whether reading and parsing succeed or throw.
            return JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }
}
