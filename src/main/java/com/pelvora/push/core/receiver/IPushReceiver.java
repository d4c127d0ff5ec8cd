package com.pelvora.push.core.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.pelvora.push.modle.PushCommand;
import com.pelvora.push.modle.PushMsg;

/**
 * @description:消息事件接收类
 */
public interface IPushReceiver {

    /**推送通知消息*/
    void onNotification(Context context, PushMsg pushMsg);

    /**通知点击*/
    void onNotificationClick(Context context, PushMsg pushMsg);

    /**透传消息*/
    void onMessageReceived(Context context, PushMsg pushMsg);

    /**反馈结果*/
    void onCommandResult(Context context, PushCommand commandPushCommand);

    /**连接状态发生改变*/
    void onConnectStatusChanged(Context context, int status);

    /**解析接收到的data*/
    <T extends Parcelable> T parsePushData(Intent intent);

}
