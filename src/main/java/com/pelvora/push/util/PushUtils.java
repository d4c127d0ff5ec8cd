/*
 * Static helpers over the private preference file "vpush", which is looked up on each call through
 * the context held by Push, so Push must have its context before any token, tag or device-info
 * method runs. Tokens are stored under one key per platform, and tags as one JSON array handled
 * with fastjson. Every write uses apply.
 */
package com.pelvora.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.pelvora.push.Push;
import com.pelvora.push.modle.TagInfo;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Push state kept on the device (tokens per platform, tags, device information) and the
 * manifest meta-data the clients read.
 */
public final class PushUtils {
    private static final String TAG = PushUtils.class.getSimpleName();
    private static final String SP_NAME = "vpush";
    private static final String KEY_TOKEN = "push_token_";
    private static final String KEY_DEFAULT_TAG = "default_tag";
    private static final String KEY_ALL_TAGS = "all_tags";
    private static final String KEY_DEVICE_INFO = "device_info";

    private PushUtils() {
    }

    private static SharedPreferences sp() {
        return Push.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The application meta-data value under key as text, or null when there is none.
     */
    public static String getStringValueInMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Checks both for a missing meta-data bundle and for a missing key, so an absent value
            // gives null, and a number or boolean value comes back through toString.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return info.metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, ">>>> meta-data %s not readable [%s]", key, e.getLocalizedMessage());
            return null;
        }
    }

    public static String getPushToken(String platformName) {
        // The key is the prefix plus the platform name, so each platform keeps its own token; the
        // result is null before one is saved.
        return sp().getString(KEY_TOKEN + platformName, null);
    }

    public static void savePushToken(String platformName, String token) {
        sp().edit().putString(KEY_TOKEN + platformName, token).apply();
    }

    public static String getDefaultTag() {
        return sp().getString(KEY_DEFAULT_TAG, null);
    }

    public static void setDefaultTag(String tagName) {
        sp().edit().putString(KEY_DEFAULT_TAG, tagName).apply();
    }

    /**
     * The saved tags in a new list the caller may change; empty when none are saved.
     */
    public static List<TagInfo> getAllTags() {
        String json = sp().getString(KEY_ALL_TAGS, null);
        // A missing key skips parsing. The copy into a new ArrayList lets callers change the
        // result without touching the list fastjson returned.
        List<TagInfo> list = json == null ? null : JSON.parseArray(json, TagInfo.class);
        return list == null ? new ArrayList<TagInfo>() : new ArrayList<>(list);
    }

    public static void setAllTags(List<TagInfo> tags) {
        // Replaces the whole saved tag list with the JSON of the given one; callers read with
        // getAllTags, change the copy and write it back here.
        sp().edit().putString(KEY_ALL_TAGS, JSON.toJSONString(tags)).apply();
    }

    public static String getDeviceInfo() {
        return sp().getString(KEY_DEVICE_INFO, null);
    }

    public static void saveDeviceInfo(String deviceInfo) {
        sp().edit().putString(KEY_DEVICE_INFO, deviceInfo).apply();
    }
}
