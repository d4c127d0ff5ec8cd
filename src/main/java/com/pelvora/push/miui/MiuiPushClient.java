/*
 * Connects the app to the Xiaomi push SDK. init reads the app id and key from the manifest
 * meta-data and only then asks the SDK to register. register, unRegister and setReceiveNotifyMsg
 * all use the application context saved by init, so init has to run first. Results go to
 * Push.transmitCommandResult with code 1000 for register and 1001 for unregister, and result 0 for
 * success or 1 for failure. The register token is kept through PushUtils under the platform name,
 * which is also the key getPushToken reads.
 */
package com.pelvora.push.miui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvora.push.Push;
import com.pelvora.push.R;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiuiPushClient extends AbsPushClient {

    private static final String TAG = MiuiPushClient.class.getSimpleName();

    private String mAppId;
    private String mAppKey;

    private Context mContext;

    private static final String MIUI_PUSH_APP_ID = "XIAOMI_APPID";
    private static final String MIUI_PUSH_APP_KEY = "XIAOMI_APPKEY";

    public static final String MIUI_PUSH_PLATFORM_NAME = "MIPush";

    public static final int MIUI_PUSH_PLATFORM_CODE = 1002;

    @Override
    public void init(Context context) {
        Log.i(TAG, ">>>> miui-push PushClient initialize : begin");
        // The application context is kept because the later register, unRegister and pause/resume
        // calls all use it.
        mContext = context.getApplicationContext();
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // If the metaData bundle is missing, or a key is absent, getString or trim throws a
            // NullPointerException, which is caught below, and the field is left unset.
            mAppId = bundle.getString(MIUI_PUSH_APP_ID).trim();
            // replace removes every "MI-" in the string, not just a leading one, so "MI-123"
            // becomes "123".
            mAppId = mAppId.replace("MI-", "");
            mAppKey = bundle.getString(MIUI_PUSH_APP_KEY).trim();
            mAppKey = mAppKey.replace("MI-", "");
            Log.i(TAG, ">>>> miui-push find XIAOMI_APPID and XIAOMI_APPKEY in AndroidManifest.xml 【%s | %s】", mAppId, mAppKey);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, ">>>> miui-push can't find XIAOMI_APPID or XIAOMI_APPKEY in AndroidManifest.xml with error 【%s】", e.getLocalizedMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, ">>>> miui-push can't find XIAOMI_APPID or XIAOMI_APPKEY in AndroidManifest.xml with error【%s】", e.getLocalizedMessage());
        }

        Log.i(TAG, ">>>> miui-push PushClient register : begin");
        // Both values must be non-empty. Otherwise the SDK is never called and a failure is
        // reported with code 1000 and result 1, the same code the receiver uses for register
        // results.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            //miui-push未初始化成功
            Push.transmitCommandResult(mContext, 1000, 1, null, null, mContext.getString(R.string.xiaomi_have_no_id_key));
        } else {
            // super.init is reached only on this path, after SDK registration has been requested.
            MiPushClient.registerPush(mContext, mAppId, mAppKey);
            super.init(context);
        }
    }

    @Override
    public void register() {
        Log.i(TAG, ">>>> miui-push register : begain");
        // The regId can be empty if the SDK has not finished registering. The receiver's
        // onCommandResult also saves the token when a register command succeeds.
        String regId = MiPushClient.getRegId(mContext);
        if (!TextUtils.isEmpty(regId)) {
            Log.i(TAG, ">>>> miui-push get token:" + regId);
            // The token is stored under the same platform-name key that getPushToken reads, and
            // this happens before deviceRegister runs and before the result is reported.
            PushUtils.savePushToken(MIUI_PUSH_PLATFORM_NAME, regId);
            deviceRegister();
            Push.transmitCommandResult(mContext, 1000, 0, regId, null, "miui-push register susccess token : " + regId);
        } else {
            //miui-push注册失败，未获取到regId
            Log.e(TAG, ">>>> miui-push get token failed ");
            Push.transmitCommandResult(mContext, 1000, 1, regId, null, "miui-push register error with null token");
        }
    }

    @Override
    public void unRegister() {
        Log.i(TAG, ">>>> miui-push PushClient unRegister : begin");
        try {
            // Any exception from unregisterPush or deviceUnregister ends in the catch.
            // deviceUnregister is skipped if unregisterPush throws.
            MiPushClient.unregisterPush(mContext);
            deviceUnregister();
            Log.i(TAG, ">>>> miui-push unregister success");
            Push.transmitCommandResult(mContext, 1001, 0, null, null, "miui-push unregister success");
        } catch (Exception e) {
            Log.e(TAG, ">>>> miui-push unregister failed [%s]", e.getLocalizedMessage());
            Push.transmitCommandResult(mContext, 1001, 1, null, null, "miui-push unregister failed :" + e.getLocalizedMessage());
        }
    }

    @Override
    public String getPushToken() {
        // Returns whichever regId was saved last, by register() or by the receiver's register
        // result.
        return PushUtils.getPushToken(MIUI_PUSH_PLATFORM_NAME);
    }


    /**
     * 通知栏消息接收开关
     *
     * @param disableNotificationInside true为开启
     */
    @Override
    public void setReceiveNotifyMsg(boolean disableNotificationInside) {
        Log.i(TAG, ">>>> miui-push control the display of notification messages:begin");
        // true calls resumePush and false calls pausePush.
        if (disableNotificationInside) {
            MiPushClient.resumePush(mContext, null);
        } else {
            MiPushClient.pausePush(mContext, null);
        }
    }

    @Override
    public int getPlatformCode() {
        return MIUI_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return MIUI_PUSH_PLATFORM_NAME;
    }
}
