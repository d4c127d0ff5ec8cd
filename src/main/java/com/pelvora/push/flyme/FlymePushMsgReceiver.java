/*
 * Receives Meizu push SDK callbacks by extending MzPushMessageReceiver. Each override has an empty
 * body, so status and notification events from the SDK cause no action here and are not passed on
 * to PushManager.
 */
package com.pelvora.push.flyme;

import android.content.Context;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class FlymePushMsgReceiver extends com.meizu.cloud.pushsdk.MzPushMessageReceiver {

    /**
     * Register status is not used here; FlymePushClient.register reads the push id from the SDK
     * instead.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, com.meizu.cloud.pushsdk.platform.message.SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, com.meizu.cloud.pushsdk.platform.message.SubAliasStatus subAliasStatus) {
    }

    /**
     * Arrival and click callbacks are left empty, so these events produce no notification calls.
     */
    @Override
    public void onNotificationArrived(Context context, com.meizu.cloud.pushsdk.handler.MzPushMessage mzPushMessage) {
    }

    @Override
    public void onNotificationClicked(Context context, com.meizu.cloud.pushsdk.handler.MzPushMessage mzPushMessage) {
    }

}
