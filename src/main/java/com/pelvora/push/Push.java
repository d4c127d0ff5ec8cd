/*
 * The app's single static push facade. One init call picks and starts an IPushClient and keeps it
 * together with the Application. register, unRegister, the tag calls and getPlatformCode all
 * forward to that client, so init has to come first. The transmit methods wrap incoming data in a
 * PushMsg or PushCommand and send it as a broadcast limited to the app's own package under one of
 * four actions, which AbstractPushReceiver maps back to callbacks.
 */
package com.pelvora.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.pelvora.push.core.IPushClient;
import com.pelvora.push.core.IPushInitCallback;
import com.pelvora.push.emui.EmuiPushClient;
import com.pelvora.push.flyme.FlymePushClient;
import com.pelvora.push.miui.MiuiPushClient;
import com.pelvora.push.modle.PushCommand;
import com.pelvora.push.modle.PushMsg;
import com.pelvora.push.modle.TagInfo;
import com.pelvora.push.mqtt.MqttPushClient;
import com.pelvora.push.oppo.OppoPushClient;
import com.pelvora.push.vivo.VivoPushClient;
import com.tencent.mars.xlog.Log;

import java.util.Map;

/**
 * The app's entry to push: holds the one platform client in use and hands what the platform
 * receivers get on to the app's PushReceiver as broadcasts within the app.
 */
public final class Push {
    private static final String TAG = Push.class.getSimpleName();

    public static final String ACTION_NOTIFICATION = "com.pelvora.push.ACTION_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICK = "com.pelvora.push.ACTION_NOTIFICATION_CLICK";
    public static final String ACTION_MESSAGE = "com.pelvora.push.ACTION_MESSAGE";
    public static final String ACTION_COMMAND_RESULT = "com.pelvora.push.ACTION_COMMAND_RESULT";
    public static final String EXTRA_DATA = "push_data";

    private static Application sApplication;
    private static IPushClient sPushClient;

    private Push() {
        // Throwing here also stops the class from being created through reflection, since it only
        // has static members.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Stores the application and the client before starting the client, so getContext and
     * setIPushClient work from then on.
     */
    public static void init(Application application, IPushClient pushClient) {
        sApplication = application;
        sPushClient = pushClient;
        Log.i(TAG, ">>>> init push client [%s]", pushClient.getPlatformName());
        pushClient.init(application);
    }

    /**
     * Offers every known client by code and name, in turn, and takes the first one the callback
     * accepts.
     */
    public static void init(Application application, IPushInitCallback callback) {
        // All six clients are built up front, and the callback is asked in this fixed order: EMUI,
        // MIUI, Vivo, Oppo, Flyme, then MQTT. The first one it accepts is initialised, and later
        // candidates are never asked.
        IPushClient[] clients = {new EmuiPushClient(), new MiuiPushClient(), new VivoPushClient(),
                new OppoPushClient(), new FlymePushClient(), new MqttPushClient()};
        for (IPushClient client : clients) {
            if (callback.onInitPush(client.getPlatformCode(), client.getPlatformName())) {
                init(application, client);
                return;
            }
        }
        // Reached only when every candidate was declined; the client in use is left as it was.
        Log.e(TAG, ">>>> no push client accepted");
    }

    /**
     * Replaces the client in use; the new one is started with the application kept by init.
     */
    public static void setIPushClient(IPushClient pushClient) {
        // Uses the application stored by init, so it has to be called after init.
        sPushClient = pushClient;
        pushClient.init(sApplication);
    }

    /**
     * This and the forwarding calls below go to whichever client init or setIPushClient set last.
     */
    public static void register() {
        sPushClient.register();
    }

    public static void unRegister() {
        sPushClient.unRegister();
    }

    public static void addTag(String tagName) {
        sPushClient.addTag(tagName);
    }

    public static void deleteTags(TagInfo tagInfo) {
        sPushClient.deleteTag(tagInfo);
    }

    public static int getPlatformCode() {
        return sPushClient.getPlatformCode();
    }

    /**
     * The Application passed to init; null before init has run.
     */
    public static Context getContext() {
        return sApplication;
    }

    public static void transmitCommandResult(Context context, int cmd, int result, String token, String extraMsg, String error) {
        send(context, ACTION_COMMAND_RESULT, new PushCommand(cmd, result, token, extraMsg, error));
    }

    public static void transmitMessage(Context context, String msg, String extraMsg, Map<String, String> keyValue) {
        // A message is wrapped like a notification with id 0 and no title, with extraMsg in the
        // position where notifications pass the description and msg where they pass the content.
        send(context, ACTION_MESSAGE, new PushMsg(0, null, extraMsg, msg, keyValue));
    }

    public static void transmitNotification(Context context, int notifyId, String title, String desc, String content,
                                            Map<String, String> extras) {
        send(context, ACTION_NOTIFICATION, new PushMsg(notifyId, title, desc, content, extras));
    }

    public static void transmitNotificationClick(Context context, int notifyId, String title, String desc, String content,
                                                 Map<String, String> extras) {
        send(context, ACTION_NOTIFICATION_CLICK, new PushMsg(notifyId, title, desc, content, extras));
    }

    private static void send(Context context, String action, Parcelable data) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        // Stored under EXTRA_DATA, the key that AbstractPushReceiver.parsePushData reads back.
        intent.putExtra(EXTRA_DATA, data);
        context.sendBroadcast(intent);
    }
}
