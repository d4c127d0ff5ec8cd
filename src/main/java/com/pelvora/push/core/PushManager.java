/*
 * Sends push events to every registered listener. There is one shared instance from get(),
 * listeners are added with addListener, and each notify method logs the event and then calls the
 * matching callback on every listener in the order they were added.
 */
package com.pelvora.push.core;

import com.pelvora.push.modle.CustomMessage;
import com.pelvora.push.modle.Notification;
import com.pelvora.push.modle.PushCommand;
import com.tencent.mars.xlog.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the push events that PushReceiver gets to the listeners of the app.
 */
public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();
    private static final PushManager INSTANCE = new PushManager();

    /**
     * The copy-on-write list lets a listener be added, even from inside a callback, while a notify
     * loop runs; that loop goes on over the listeners it started with.
     */
    private final List<OnPushListener> mListeners = new CopyOnWriteArrayList<>();

    public interface OnPushListener {
        void onNotification(Notification notification);

        void onNotificationClick(Notification notification);

        void onMessageReceived(CustomMessage message);

        void onCommandResult(PushCommand command);
    }

    public static PushManager get() {
        return INSTANCE;
    }

    public void addListener(OnPushListener listener) {
        // There is no removal and no duplicate check, so a listener added twice is called twice
        // for every event.
        mListeners.add(listener);
    }

    public void notifyNotification(Notification notification) {
        Log.i(TAG, ">>>> notification %s", notification);
        for (OnPushListener listener : mListeners) {
            // An exception thrown by one listener leaves this loop, and the listeners after it
            // miss the event.
            listener.onNotification(notification);
        }
    }

    public void notifyNotificationClick(Notification notification) {
        Log.i(TAG, ">>>> notification click %s", notification);
        for (OnPushListener listener : mListeners) {
            listener.onNotificationClick(notification);
        }
    }

    public void notifyMessageReceived(CustomMessage message) {
        Log.i(TAG, ">>>> message %s", message);
        for (OnPushListener listener : mListeners) {
            listener.onMessageReceived(message);
        }
    }

    public void notifyCommandResult(PushCommand command) {
        Log.i(TAG, ">>>> command result %s", command);
        for (OnPushListener listener : mListeners) {
            listener.onCommandResult(command);
        }
    }
}
