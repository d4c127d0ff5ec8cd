/*
 * Push client for the MQTT platform, reporting code 1007 and the name MQTTPush to the
 * AbsPushClient base.
 */
package com.pelvora.push.mqtt;

import android.content.Context;

import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;

public class MqttPushClient extends AbsPushClient {

    public static final int MQTT_PUSH_PLATFORM_CODE = 1007;
    public static final String MQTT_PUSH_PLATFORM_NAME = "MQTTPush";
    private static final String TAG = "FlymePushClient";


    @Override
    public void init(Context context) {
    }

    /**
     * The platform name constant is the argument PushUtils receives, so changing it changes which
     * token is returned.
     */
    @Override
    public String getPushToken() {
        return PushUtils.getPushToken(MQTT_PUSH_PLATFORM_NAME);
    }

    @Override
    public void register() {
    }

    @Override
    public void unRegister() {
    }

    @Override
    public void setReceiveNotifyMsg(boolean isReceive) {
    }

    @Override
    public int getPlatformCode() {
        return MQTT_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return MQTT_PUSH_PLATFORM_NAME;
    }
}
