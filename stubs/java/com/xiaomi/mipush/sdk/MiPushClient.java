// Stand-in for the MiPush client (Xiaomi push SDK, a device push service; not served).
// The device's push service registers the app at once: it keeps one registration id for the app
// (for the process) and hands the result of each registerPush to the app's PushMessageReceiver as
// the SDK does, as a broadcast within the app; the id is known once that receiver has had it.
// Pausing and resuming change nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String ISSUED_ID = UUID.randomUUID().toString();
    static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage("register", Collections.singletonList(ISSUED_ID), 0, null);
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, result));
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }

    public static void resumePush(Context context, String category) {
    }

    public static void pausePush(Context context, String category) {
    }
}
