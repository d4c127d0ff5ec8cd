/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics, an analytics service; not served
 * here). Nothing is sent anywhere: an event is only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;

import com.tencent.mars.xlog.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event %s", eventId);
    }
}
