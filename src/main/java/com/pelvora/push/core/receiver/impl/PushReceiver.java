/*
 * Forwards push events to the PushManager singleton: notification and click events convert the
 * PushMsg with toNotification(), pass-through messages with toCustomMessage(), and command results
 * pass unchanged; each callback first drops a null argument.
 */
package com.pelvora.push.core.receiver.impl;

import android.content.Context;

import com.pelvora.push.core.PushManager;
import com.pelvora.push.modle.PushCommand;
import com.pelvora.push.modle.PushMsg;

public class PushReceiver extends AbstractPushReceiver {

    @Override
    public void onNotification(Context context, PushMsg pushMsg) {
        // A null message returns before PushManager is reached, so listeners never receive a null
        // conversion.
        if (pushMsg == null) {
            return;
        }
        PushManager.get().notifyNotification(pushMsg.toNotification());
    }

    @Override
    public void onNotificationClick(Context context, PushMsg pushMsg) {
        if (pushMsg == null) {
            return;
        }
        PushManager.get().notifyNotificationClick(pushMsg.toNotification());
    }

    @Override
    public void onMessageReceived(Context context, PushMsg pushMsg) {
        if (pushMsg == null) {
            return;
        }
        // Pass-through messages take the custom-message conversion, not the notification form used
        // by the two callbacks above.
        PushManager.get().notifyMessageReceived(pushMsg.toCustomMessage());
    }

    @Override
    public void onCommandResult(Context context, PushCommand commandPushCommand) {
        // Same null guard; a non-null command is handed on without conversion.
        if (commandPushCommand == null) {
            return;
        }
        PushManager.get().notifyCommandResult(commandPushCommand);
    }

}
