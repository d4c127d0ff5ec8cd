// Stand-in for the MiPush message receiver (Xiaomi push SDK, a device push service; not served).
// onReceive takes what the push service hands the app (MiPushClient's command results, or a
// MiPushMessage sent to the device, under EXTRA_PAYLOAD) and calls the callback for it: a
// registration result is kept as the id MiPushClient.getRegId gives and goes to
// onReceiveRegisterResult and onCommandResult; a message is a pass-through message.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_PAYLOAD = "mipush_payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (payload instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) payload;
            if ("register".equals(command.getCommand())) {
                if (command.getResultCode() == 0) {
                    MiPushClient.sRegId = command.getCommandArguments().get(0);
                }
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (payload instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) payload);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
