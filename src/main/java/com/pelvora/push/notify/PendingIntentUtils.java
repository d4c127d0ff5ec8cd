package com.pelvora.push.notify;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.pelvora.push.Push;
import com.pelvora.push.util.Utils;

import java.util.Map;

/**
 * PendingIntent集合工具类
 *
 */
public final class PendingIntentUtils {
    /**
     * Throwing here also blocks instantiation through reflection, so the class is used only
     * through its static methods.
     */
    private PendingIntentUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 自定义Activity
     *
     * @param activityClass Activity.class
     * @return PendingIntent
     */
    public static PendingIntent buildActivityIntent(Class<? extends Activity> activityClass) {
        // Defaults are request code 0 and FLAG_UPDATE_CURRENT. Intents that differ only in extras
        // resolve to the same PendingIntent, so a later call for the same Activity overwrites the
        // extras of an earlier notification's intent. Pass distinct request codes to keep them
        // apart.
        return buildActivityIntent(activityClass, 0, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * 设置activity参数
     *
     * @param activityClass Activity.class
     * @param key           Intent中Bundle的key
     * @param object        Intent中Bundle的参数值
     * @return PendingIntent
     */
    public static PendingIntent buildActivityIntent(Class<? extends Activity> activityClass, String key,
                                                    Object object) {
        // Same defaults, so an earlier PendingIntent for this Activity gets the new key's value.
        return buildActivityIntent(activityClass, key, object, 0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 设置activity参数
     *
     * @param activityClass Activity.class
     * @param keyObjectMap  Intent中Bundle的key和参数值
     * @return PendingIntent
     */
    public static PendingIntent buildActivityIntent(Class<? extends Activity> activityClass,
                                                    Map<String, Object> keyObjectMap) {
        // Same defaults. The whole extras bundle of a matching earlier PendingIntent is replaced
        // by this map.
        return buildActivityIntent(activityClass, keyObjectMap, 0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 自定义Activity
     *
     * @param activityClass Activity.class
     * @param requestCode   PendingIntent中的requestCode
     * @param flags         PendingIntent中的flags
     * @return PendingIntent
     */
    public static PendingIntent buildActivityIntent(Class<? extends Activity> activityClass, int requestCode,
                                                    int flags) {
        Intent intent = Utils.getActivityIntent(activityClass);
        // CLEAR_TOP with SINGLE_TOP hands the intent to an already running instance through
        // onNewIntent instead of recreating it. NEW_TASK is needed because the start comes from a
        // PendingIntent, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP        // If set, and the activity being launched is already running in the current task
                | Intent.FLAG_ACTIVITY_SINGLE_TOP      // If set, the activity will not be launched if it is already running at the top of the history stack.
                | Intent.FLAG_ACTIVITY_NEW_TASK);      // Start the activity in a new task when needed
        // The context comes from Push, not from the caller.
        return PendingIntent.getActivity(Push.getContext(), requestCode, intent, flags);
    }

    /**
     * 自定义Activity
     *
     * @param activityClass Activity.class
     * @param key           Intent中Bundle的key
     * @param object        Intent中Bundle的参数值
     * @param requestCode   PendingIntent中的requestCode
     * @param flags         PendingIntent中的flags
     * @return PendingIntent
     */
    public static PendingIntent buildActivityIntent(Class<? extends Activity> activityClass, String key,
                                                    Object object, int requestCode, int flags) {
        // The flags below are set after the extras and replace any flags the helper may have put
        // on the intent.
        Intent intent = Utils.getActivityIntent(activityClass, key, object);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP        // If set, and the activity being launched is already running in the current task
                | Intent.FLAG_ACTIVITY_SINGLE_TOP      // If set, the activity will not be launched if it is already running at the top of the history stack.
                | Intent.FLAG_ACTIVITY_NEW_TASK);      // Start the activity in a new task when needed
        return PendingIntent.getActivity(Push.getContext(), requestCode, intent, flags);
    }

    /**
     * 自定义Activity
     *
     * @param activityClass Activity.class
     * @param keyObjectMap  Intent中Bundle的key和参数值
     * @param requestCode   PendingIntent中的requestCode
     * @param flags         PendingIntent中的flags
     * @return PendingIntent
     */
    public static PendingIntent buildActivityIntent(Class<? extends Activity> activityClass,
                                                    Map<String, Object> keyObjectMap, int requestCode, int flags) {
        // Each map entry becomes an extra. Map order has no effect on matching, since extras are
        // ignored when PendingIntents are compared.
        Intent intent = Utils.getActivityIntent(activityClass, keyObjectMap);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP        // If set, and the activity being launched is already running in the current task
                | Intent.FLAG_ACTIVITY_SINGLE_TOP      // If set, the activity will not be launched if it is already running at the top of the history stack.
                | Intent.FLAG_ACTIVITY_NEW_TASK);      // Start the activity in a new task when needed
        return PendingIntent.getActivity(Push.getContext(), requestCode, intent, flags);
    }

    /**
     * 自定义广播
     *
     * @param intentAction 广播
     * @param requestCode  PendingIntent中的requestCode
     * @return PendingIntent
     */
    public static PendingIntent buildBroadcastIntent(String intentAction, int requestCode) {
        Intent intent = Utils.getBroadCastIntent(intentAction);
        // requestCode is what separates broadcasts with the same action, because extras do not
        // count in PendingIntent matching.
        return PendingIntent.getBroadcast(Push.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 自定义广播
     *
     * @param intentAction  广播
     * @param requestCode   PendingIntent中的requestCode
     * @return PendingIntent
     */
    public static PendingIntent buildBroadcastIntent(Class<? extends BroadcastReceiver> intentAction,
                                                     int requestCode) {
        // This targets the receiver class explicitly, so only that receiver gets the broadcast.
        Intent intent = Utils.getBroadCastIntent(intentAction);
        return PendingIntent.getBroadcast(Push.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 自定义广播
     *
     * @param intentAction 广播
     * @param key          Intent中Bundle的key
     * @param object       Intent中Bundle的参数值
     * @param requestCode  PendingIntent中的requestCode
     * @return PendingIntent
     */
    public static PendingIntent buildBroadcastIntent(String intentAction, String key, Object object,
                                                     int requestCode) {
        Intent intent = Utils.getBroadCastIntent(intentAction);
        // The intent returned by putExtra is the one sent, so the result must be reassigned.
        intent = Utils.putExtra(intent, key, object);
        return PendingIntent.getBroadcast(Push.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 自定义广播
     *
     * @param intentAction 广播
     * @param key          Intent中Bundle的key
     * @param object       Intent中Bundle的参数值
     * @param requestCode  PendingIntent中的requestCode
     * @return PendingIntent
     */
    public static PendingIntent buildBroadcastIntent(Class<? extends BroadcastReceiver> intentAction,
                                                     String key, Object object, int requestCode) {
        Intent intent = Utils.getBroadCastIntent(intentAction);
        // Reassigned for the same reason: the returned intent carries the extra.
        intent = Utils.putExtra(intent, key, object);
        return PendingIntent.getBroadcast(Push.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 自定义广播
     *
     * @param action      广播 action
     * @param cls         广播 cls
     * @param requestCode PendingIntent中的requestCode
     * @return PendingIntent
     */
    public static PendingIntent buildBroadcastIntent(Class<? extends BroadcastReceiver> cls, String action,
                                                     int requestCode) {
        // Both class and action are set. The action then takes part in PendingIntent matching
        // along with the request code.
        Intent intent = Utils.getBroadCastIntent(cls, action);
        return PendingIntent.getBroadcast(Push.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 自定义广播
     *
     * @param action      广播 action
     * @param cls         广播 cls
     * @param key         Intent中Bundle的key
     * @param object      Intent中Bundle的参数值
     * @param requestCode PendingIntent中的requestCode
     * @return PendingIntent
     */

    public static PendingIntent buildBroadcastIntent(Class<? extends BroadcastReceiver> cls, String action,
                                                     String key, Object object, int requestCode) {

        Intent intent = Utils.getBroadCastIntent(cls, action);
        // With FLAG_UPDATE_CURRENT, this extra overwrites the one on any earlier PendingIntent
        // with the same class, action and request code.
        intent = Utils.putExtra(intent, key, object);
        return PendingIntent.getBroadcast(Push.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 自定义广播
     *
     * @param action      广播 action
     * @param cls         广播 cls
     * @param map         Intent中Bundle的参数值
     * @param requestCode PendingIntent中的requestCode
     * @return PendingIntent
     */
    public static PendingIntent buildBroadcastIntent(Class<? extends BroadcastReceiver> cls, String action,
                                                     Map<String, Object> map, int requestCode) {
        // The map is applied while the intent is built, so no separate putExtra step follows.
        Intent intent = Utils.getBroadCastIntent(cls, action, map);
        return PendingIntent.getBroadcast(Push.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
