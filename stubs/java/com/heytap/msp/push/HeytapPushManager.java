// Stand-in for the OPPO (heytap) push manager (a device push service; not served).
// There is no OPPO push service here, so registering is answered with a failure code.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static final int SERVICE_MISSING = -1;

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onRegister(SERVICE_MISSING, null);
    }

    public static void unRegister() {
    }
}
