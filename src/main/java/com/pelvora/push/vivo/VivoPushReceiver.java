/*
 * Receives vivo push SDK callbacks, logs each registration id, pass-through message and
 * notification click, and hands each one to the OpenClientPushMessageReceiver base class for its
 * default handling.
 */
package com.pelvora.push.vivo;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    private static final String TAG = VivoPushReceiver.class.getSimpleName();

    @Override
    public void onReceiveRegId(final Context context, final String regId) {
        Log.i(TAG,">>>> onReceiveRegId = %s",regId);
        super.onReceiveRegId(context, regId);
    }

    @Override
    public void onTransmissionMessage(final Context context, final UnvarnishedMessage msg) {
        // The base handler runs before the message text is logged.
        super.onTransmissionMessage(context, msg);
        Log.d(TAG,">>>> onTransmissionMessage= "+msg.getMessage());
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final UPSNotificationMessage msg) {
        super.onNotificationMessageClicked(context, msg);
        Log.d(TAG,">>>> onNotificationMessageClicked= "+msg.toString());
    }
}
