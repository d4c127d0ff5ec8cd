// Stand-in for the HMS push agent wrapper (Huawei push, a device push service; not served).
// This device has no HMS Core, so registering fails with an exception, as the caller expects.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;

public class EMPushManager {
    private static EMPushManager instance;

    public static synchronized EMPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new EMPushManager();
        }
        return instance;
    }

    public void registerPush(Activity activity) {
        throw new IllegalStateException("HMS Core is not available on this device");
    }
}
