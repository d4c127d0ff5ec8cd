/*
 * Connects the app's push layer to the vivo push SDK: init stores the context, initializes the SDK
 * and asks it to turn push on, register reads the registration id and saves it as this platform's
 * token, and unRegister turns push off before reporting the device as unregistered. Every SDK call
 * goes through PushClient.getInstance(mContext), so init must run before the other methods. SDK
 * results arrive in IPushActionListener callbacks, where state 0 counts as success.
 */
package com.pelvora.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.pelvora.push.Push;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPushClient extends AbsPushClient {

    public static final String VIVO_PUSH_PLATFORM_NAME = "VIVOPush";
    public static final int VIVO_PUSH_PLATFORM_CODE = 1003;
    private static final String TAG = VivoPushClient.class.getSimpleName();
    private Context mContext;

    /**
     * @param context：application context
     * @description init push client.
     */
    @Override
    public void init(Context context) {
        Log.i(TAG, ">>>> PushClient initialize : begin");
        // Assigned before the try block because setReceiveNotifyMsg below reads mContext;
        // assigning it later would pass null to getInstance.
        mContext = context;
        try {
            PushClient.getInstance(context).initialize();
            //set receive control msg
            setReceiveNotifyMsg(true);
        }catch (VivoPushException e){
            // If initialize throws, the turn-on request is skipped, but the base init still runs.
            e.printStackTrace();
        }
        super.init(context);
    }


    @Override
    public void register() {
        // When isSupport returns true the id is read at once; otherwise push is turned on first
        // and the id is read only in the success callback, so a nonzero state saves no token and
        // reports nothing.
        if(PushClient.getInstance(mContext).isSupport()) {
            registernet();
        }else{
            PushClient.getInstance(mContext).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 0) {
                        // 开启push成功！
                        registernet();
                    }
                }
            });
        }

    }
    /**
     * Saves a non-empty id as the vivo token and reports through Push.transmitCommandResult with
     * code 1000 and status 0, or status 1 when the id is null or empty.
     */
    private void registernet(){
        String regId = PushClient.getInstance(mContext).getRegId();

        if (!TextUtils.isEmpty(regId)) {
            PushUtils.savePushToken(VIVO_PUSH_PLATFORM_NAME, regId);
            deviceRegister();
            Push.transmitCommandResult(mContext, 1000, 0, regId,null,
                    "vivo-push register susccess token : "+ regId);
        } else {
            Log.e(TAG, ">>>> vivo-push get token failed");
            Push.transmitCommandResult(mContext, 1000, 1, regId,null,
                    "vivo-push register error with null token");
        }
    }
    @Override
    public void unRegister() {
        // deviceUnregister runs only when turning push off succeeds; the saved token is left in
        // place.
        PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 0) {
                    // 关闭push成功！
                    deviceUnregister();
                }
            }
        });

    }

    @Override
    public String getPushToken() {
        // Returns what registernet stored, so it has no value until a registration yields a
        // non-empty id.
        return PushUtils.getPushToken(VIVO_PUSH_PLATFORM_NAME);
    }

    @Override
    public void setReceiveNotifyMsg(boolean isEnable) {
        Log.i(TAG, ">>>> VIVO Push control the display of notification messages:begin");
        // Both branches only log the callback state; callers get no result back.
        if (isEnable) {
            PushClient.getInstance(mContext).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 0) {
                        Log.i(TAG, ">>>> VIVO Push turnOnPush of notification messages:success");
                    } else {
                        Log.e(TAG, ">>>> VIVO Push turnOnPush of notification messages:failed");
                    }
                }
            });
        } else {
            PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 0) {
                        Log.i(TAG, ">>>> VIVO Push turnOffPush of notification messages:success");
                    } else {
                        Log.e(TAG, ">>>> VIVO Push turnOffPush od notification messages:failed");
                    }
                }
            });

        }
    }

    @Override
    public int getPlatformCode() {
        return VIVO_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return VIVO_PUSH_PLATFORM_NAME;
    }
}
