// Stand-in for the JPush SDK's entry point (cn.jpush.android.api, a push service; not served).
// There is no JPush service here: init registers nothing, so the registration id stays empty, and
// alias and tag calls only log what they were asked.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        log("init: no push service");
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String alias) {
        log("setAlias " + sequence + " " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        log("deleteAlias " + sequence);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        log("setTags " + sequence + " " + tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        log("deleteTags " + sequence + " " + tags);
    }

    public static void cleanTags(Context context, int sequence) {
        log("cleanTags " + sequence);
    }

    private static void log(String message) {
        if (sDebug) {
            android.util.Log.d(TAG, message);
        }
    }
}
