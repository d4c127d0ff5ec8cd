// Stand-in for the Meizu push manager (Meizu push SDK, a device push service; not served).
// There is no Meizu push service here, so no push id is ever given.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }

    public static String getPushId(Context context) {
        return null;
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }
}
