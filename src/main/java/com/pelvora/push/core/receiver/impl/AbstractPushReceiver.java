/*
 * Decodes the broadcasts that Push sends and dispatches each one by action to the matching
 * IPushReceiver callback. The payload is read from the same EXTRA_DATA key Push writes.
 * onConnectStatusChanged only logs here, and subclasses implement the four event callbacks.
 */
package com.pelvora.push.core.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.pelvora.push.Push;
import com.pelvora.push.core.receiver.IPushReceiver;
import com.tencent.mars.xlog.Log;

/**
 * Takes the broadcasts sent by Push and calls the callback for their action.
 */
public abstract class AbstractPushReceiver extends BroadcastReceiver implements IPushReceiver {
    private static final String TAG = AbstractPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing the constant against the action keeps a null action safe, and an action not
        // listed here is ignored.
        if (Push.ACTION_NOTIFICATION.equals(action)) {
            onNotification(context, parsePushData(intent));
        } else if (Push.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClick(context, parsePushData(intent));
        } else if (Push.ACTION_MESSAGE.equals(action)) {
            onMessageReceived(context, parsePushData(intent));
        } else if (Push.ACTION_COMMAND_RESULT.equals(action)) {
            onCommandResult(context, parsePushData(intent));
        }
    }

    @Override
    public void onConnectStatusChanged(Context context, int status) {
        // The default only logs the status; subclasses override it to react.
        Log.i(TAG, ">>>> connect status %d", status);
    }

    @Override
    public <T extends Parcelable> T parsePushData(Intent intent) {
        // The payload type is taken from the calling site. Push stores a PushMsg under the
        // notification, click and message actions and a PushCommand under the command-result
        // action, and the result is null when the extra is absent.
        return intent.getParcelableExtra(Push.EXTRA_DATA);
    }
}
