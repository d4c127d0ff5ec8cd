/*
 * Connects the app to Meizu (Flyme) push: init reads MEIZU_APPID and MEIZU_APPKEY from manifest
 * meta-data and registers with the Meizu SDK at once. register then takes the push id the SDK
 * holds, caches it through PushUtils and reports the outcome under 1000 (0 success, 1 failure).
 * unRegister calls the SDK and deviceUnregister without reporting a command result. init must run
 * first, since every other method uses mContext and the stored credentials.
 */
package com.pelvora.push.flyme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvora.push.Push;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;

import org.apache.commons.lang3.StringUtils;

public class FlymePushClient extends AbsPushClient {
    private static final String TAG = FlymePushClient.class.getSimpleName();
    private String mAppId;
    private String mAppKey;
    private Context mContext;
    public static final int FLYME_PUSH_PLATFORM_CODE = 1005;
    public static final String FLYME_PUSH_PLATFORM_NAME = "FLYMEPush";

    private static final String FLYME_PUSH_APP_ID = "MEIZU_APPID";
    private static final String FLYME_PUSH_APP_KEY = "MEIZU_APPKEY";

    @Override
    public void init(Context context) {
        Log.i(TAG, ">>>> flyme-push PushClient initialize : begin");
        // The application context is kept, so no Activity is retained by this client.
        mContext = context.getApplicationContext();
        try {
            ApplicationInfo info =
                    mContext.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // replace removes every "MZ-", not just a leading one; for example "MZ-abc" becomes
            // "abc". A missing key makes getString return null, which the NullPointerException
            // handler below catches.
            mAppId = info.metaData.getString(FLYME_PUSH_APP_ID).replace("MZ-", "").trim();
            mAppKey = info.metaData.getString(FLYME_PUSH_APP_KEY).replace("MZ-", "").trim();
            // This exception is not one of the caught types, so it leaves init before super.init
            // runs.
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("flyme push appId or appKey is not init," +
                        "check you AndroidManifest.xml is has "
                        + FLYME_PUSH_APP_ID
                        + " or "
                        + FLYME_PUSH_APP_KEY + " meta-data flag please");
            }
            Log.i(TAG, ">>>> flyme-push  find MEIZU_APPID and MEIZU_APPKEY in AndroidManifest.xml 【%s | %s】", mAppId, mAppKey);
            // SDK registration starts here in init, not in register.
            com.meizu.cloud.pushsdk.PushManager.register(mContext, mAppId, mAppKey);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, ">>>> flyme-push  can't find MEIZU_APPID or MEIZU_APPKEY in AndroidManifest.xml with error 【%s】", e.getLocalizedMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, ">>>> flyme-push  can't find MEIZU_APPID or MEIZU_APPKEY in AndroidManifest.xml with error【%s】", e.getLocalizedMessage());
        }
        // Reached after either caught exception, not after the IllegalArgumentException above.
        super.init(context);
    }

    @Override
    public void register() {
        Log.i(TAG, ">>>> flyme-push register : begain");
        String pushToken = getPushToken();
        // Only a blank cached token causes the SDK to be queried.
        if (StringUtils.isBlank(pushToken)) {
            Log.i(TAG, ">>>> flyme-push get token from flyme push platform : begain");
            // The id is read synchronously; if the SDK has none yet, the branch below reports a
            // 1000/1 failure.
            String pushID = com.meizu.cloud.pushsdk.PushManager.getPushId(mContext);
            if (!StringUtils.isBlank(pushID)) {
                Log.i(TAG, ">>>> flyme-push get token:" + pushID);
                PushUtils.savePushToken(FLYME_PUSH_PLATFORM_NAME, pushID);
                deviceRegister();
                Push.transmitCommandResult(mContext, 1000, 0, pushID, null, "flyme-push register susccess token : " + pushID);
            } else {
                Log.e(TAG, ">>>> flyme-push get token failed ");
                Push.transmitCommandResult(mContext, 1000, 1, pushID, null, "flyme-push register error with null token");
            }
        } else {
            // With a cached token nothing more happens: no deviceRegister and no command result.
            Log.i(TAG, ">>>> flyme-push token is store in local [%s]", pushToken);
        }
    }

    @Override
    public void unRegister() {
        // Unlike init, missing credentials here throw to the caller instead of being logged.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            throw new IllegalArgumentException("flyme push appId or appKey is not init," +
                    "check you AndroidManifest.xml is has FLYME_PUSH_APP_ID"
                    + " or FLYME_PUSH_APP_KEY"
                    + " meta-data flag please");
        }
        com.meizu.cloud.pushsdk.PushManager.unRegister(mContext, mAppId, mAppKey);
        deviceUnregister();
    }

    @Override
    public String getPushToken() {
        return PushUtils.getPushToken(FLYME_PUSH_PLATFORM_NAME);
    }

    /**
     * Only logs; the receive flag does not affect Flyme delivery.
     */
    @Override
    public void setReceiveNotifyMsg(boolean receive) {
        Log.i(TAG, ">>>> flyme_push FLYME Push control the display of notification messages:begin");
    }

    @Override
    public int getPlatformCode() {
        return FLYME_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return FLYME_PUSH_PLATFORM_NAME;
    }
}
