// Stand-in for the MiPush client (Xiaomi push SDK, a device push service; not served).
// There is no MiPush service here: registering gives no id, pausing and resuming change nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static void unregisterPush(Context context) {
    }

    public static void resumePush(Context context, String category) {
    }

    public static void pausePush(Context context, String category) {
    }
}
