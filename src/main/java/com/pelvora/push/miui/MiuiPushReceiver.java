/*
 * Receives callbacks from the Xiaomi push SDK and passes them on to the Push facade. Pass-through
 * messages, notification arrivals and notification clicks are forwarded field by field from the
 * MiPushMessage. Command results are matched by command name and given a numeric code; a
 * successful register also saves the first argument as the push token through PushUtils. Only
 * register, unregister, alias and topic commands are passed on to Push.transmitCommandResult;
 * everything else is only written to the debug log.
 */
package com.pelvora.push.miui;

import android.content.Context;

import com.pelvora.push.Push;
import com.pelvora.push.R;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiuiPushReceiver extends PushMessageReceiver {

    private static final String TAG = MiuiPushReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, ">>>> [onReceivePassThroughMessage]:" + message);
        // Pass-through payloads carry content, description and the extra map. The notification
        // callbacks below also send the notify id and title.
        Push.transmitMessage(context, message.getContent(), message.getDescription(), message.getExtra());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, ">>>> [onNotificationMessageClicked]:" + message);
        Push.transmitNotificationClick(context, message.getNotifyId(), message.getTitle(), message.getDescription(), message.getContent(), message.getExtra());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, ">>>> [onNotificationMessageArrived]:" + message);
        Push.transmitNotification(context, message.getNotifyId(), message.getTitle(), message.getDescription(), message.getContent(), message.getExtra());
    }

    /**
     * 回调函数，接收服务器反馈的命令的执行结果
     *
     * @param context 上下文
     * @param message 命令结果消息
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short. Missing positions become null, so commandArg1 is
        // null when the SDK sends no arguments.
        String commandArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String commandArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = "";
        // -1 marks a command that is only logged and never passed on to Push.
        int command_id = -1;
        if ("register".equals(command)) {
            //设备注册完成
            command_id = 1000;
            if (message.getResultCode() == 0L) {
                // For register, the first argument is the regId. It is saved as the token only
                // when the result code is 0.
                PushUtils.savePushToken(MiuiPushClient.MIUI_PUSH_PLATFORM_NAME, commandArg1);
                log = context.getString(R.string.xiaomi_register_success);
            } else {
                log = context.getString(R.string.xiaomi_register_fail, message.getReason());
            }
        } else if ("unregister".equals(command)) {
            //设备解除注册完成
            command_id = 1001;
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_unregister_success);
            } else {
                log = context.getString(R.string.xiaomi_unregister_fail, message.getReason());
            }
        } else if ("set-alias".equals(command)) {
            //自定义参数设置成功
            command_id = 1006;
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_set_alias_success, commandArg1);
            } else {
                log = context.getString(R.string.xiaomi_set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            //取消自定义参数设置成功
            command_id = 1008;
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_unset_alias_success, commandArg1);
            } else {
                log = context.getString(R.string.xiaomi_unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            // set-account, unset-account and accept-time leave command_id at -1, so their results
            // reach the debug log only.
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_set_account_success, commandArg1);
            } else {
                log = context.getString(R.string.xiaomi_set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_unset_account_success, commandArg1);
            } else {
                log = context.getString(R.string.xiaomi_unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            //主题订阅成功
            command_id = 1002;
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_subscribe_topic_success, commandArg1);
            } else {
                log = context.getString(R.string.xiaomi_subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            //主题取消订阅成功
            command_id = 1004;
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_unsubscribe_topic_success, commandArg1);
            } else {
                log = context.getString(R.string.xiaomi_unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_set_accept_time_success, commandArg1, commandArg2);
            } else {
                log = context.getString(R.string.xiaomi_set_accept_time_fail, message.getReason());
            }
        } else {
            // For an unrecognised command, the SDK's reason string is used as the log text.
            log = message.getReason();
        }
        Log.d(TAG, ">>>> [onCommandResult] is called. " + message.toString() + " reason:" + log);
        // For example, register with result code 0 and arguments ["r1"] reaches Push as (1000, 0,
        // "r1", null, reason), and any non-zero code becomes result 1. The localized log text is
        // not sent on; the raw reason is.
        if (command_id != -1) {
            Push.transmitCommandResult(context, command_id, message.getResultCode() == 0L ? 0 : 1, commandArg1, null, message.getReason());
        }
    }

    /**
     * 回调函数，接收服务器反馈的注册命令结果
     *
     * @param context 上下文
     * @param message 命令结果消息
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // This callback only builds a log line. No token is saved and nothing goes to Push, so
        // token storage depends on onCommandResult.
        String command = message.getCommand();
        String log = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_register_success);
            } else {
                log = context.getString(R.string.xiaomi_register_fail, message.getReason());
            }
        } else if ("unregister".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.xiaomi_unregister_success);
            } else {
                log = context.getString(R.string.xiaomi_unregister_fail, message.getReason());
            }
        } else {
            log = message.getReason();
        }
        Log.d(TAG, ">>>> [onReceiveRegisterResult] is called.  reason:" + log);
    }
}
