/*
 * Connects the app to HMS push: init reads the HUAWEI_APPID manifest meta-data into mAppId, and
 * register and unRegister use it to request or delete an HMS token on a new thread. Outcomes go
 * out through Push.transmitCommandResult with 1000 for register and 1001 for unregister, 0 on
 * success and 1 on failure. Tokens are cached by PushUtils under the platform name, so a register
 * call with a cached token skips the HMS request. init must run first, since the other methods use
 * mApplication and mAppId.
 */
package com.pelvora.push.emui;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvora.push.Push;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.tencent.mars.xlog.Log;

import org.apache.commons.lang3.StringUtils;

public class EmuiPushClient extends AbsPushClient {
    private static final String TAG = EmuiPushClient.class.getSimpleName();

    public static final int HUAWEI_PUSH_PLATFORM_CODE = 1001;

    /**
     * Also the key under which PushUtils saves and reads this platform's token, so changing it
     * loses access to an already cached token.
     */
    public static final String HUAWEI_PUSH_PLATFORM_NAME = "HMSPush";

    private Application mApplication;

    /**
     * Stays null when init fails to read the meta-data; register and unRegister test it before
     * contacting HMS.
     */
    private String mAppId;

    private static final String HUAWEI_APPID = "HUAWEI_APPID";

    private static final String HUAWEI_CPID = "HUAWEI_CPID";

    /**
     * Any lookup failure is logged rather than thrown, so super.init always runs.
     */
    @Override
    public void init(Context context) {
        Log.i(TAG, ">>>> huawei-push PushClient initialize : begin");
        // An Application passed in is used as is; any other Context is replaced by its application
        // context, so no Activity is retained.
        if (context instanceof Application) {
            mApplication = (Application)context;
        } else {
            mApplication = (Application)context.getApplicationContext();
        }

        try {
            ApplicationInfo info =
                    mApplication.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key makes get() return null, and missing meta-data makes metaData null;
            // either raises the NullPointerException caught below, leaving mAppId null.
            mAppId = info.metaData.get(HUAWEI_APPID).toString().trim();
            // Auto-init is enabled only after the id was read, so a failed lookup skips it.
            setAutoInitEnabled(true, context);
            Log.i(TAG, ">>>> huawei-push find HUAWEI_APPID in AndroidManifest.xml 【%s】", mAppId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, ">>>> huawei-push can't find HUAWEI_APPID in AndroidManifest.xml with error 【%s】",
                    e.getLocalizedMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, ">>>> huawei-push can't find HUAWEI_APPID in AndroidManifest.xml with error【%s】",
                    e.getLocalizedMessage());
        }
        super.init(context);
    }

    @Override
    public void register() {
        Log.i(TAG, ">>>> huawei-push register success");
        // A cached token is reused; only a blank one triggers a request to HMS.
        String token = getPushToken();
        if (StringUtils.isBlank(token)) {
            // Without an app id no thread is started; a 1000/1 failure is reported at once.
            if (TextUtils.isEmpty(mAppId)) {
                Log.i(TAG, ">>>> huawei-push register failed for can't find HUAWEI_APPID in AndroidManifest.xml");
                Push.transmitCommandResult(mApplication, 1000, 1, null, null, "huawei-push register failed for can't find HUAWEI_APPID in AndroidManifest.xml");
                return;
            }
            // The token request runs on a new thread, so register returns before any result is
            // reported.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String token = HmsInstanceId.getInstance(mApplication).getToken(mAppId, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            Log.i(TAG, ">>>> huawei-push get token:" + token);
                            // Saved before deviceRegister, so getPushToken already returns the new
                            // value during that call.
                            PushUtils.savePushToken(HUAWEI_PUSH_PLATFORM_NAME, token);
                            deviceRegister();
                            Push.transmitCommandResult(mApplication, 1000, 0, token, null, "huawei-push register success : " + token);
                        } else {
                            Log.e(TAG, ">>>> huawei-push get token failed");
                            // An empty token counts as a failure and is reported with status 1.
                            Push.transmitCommandResult(mApplication, 1000, 1, token, null, "huawei-push register error with null token");
                        }
                    } catch (ApiException e) {
                        Log.e(TAG, ">>>> huawei-push get token failed, " + e);
                        Push.transmitCommandResult(mApplication, 1000, 1, null, null, "huawei-push register error code : " + e.getStatusCode());
                    }
                }
            }.start();
        } else {
            // With a cached token the device is registered again, but no command result is sent.
            deviceRegister();
            Log.i(TAG, ">>>> huawei-push token is exist in local, didn't need to commit data to server [%s]", token);
        }
    }


    @Override
    public void unRegister() {
        Log.i(TAG, ">>>> huawei-push unRegister:begin");
        // Same id check as register; failure is reported under 1001.
        if (TextUtils.isEmpty(mAppId)) {
            Log.i(TAG, ">>>> huawei-push unregister failed for can't find HUAWEI_APPID in AndroidManifest.xml");
            Push.transmitCommandResult(mApplication, 1001, 1, null, null, "huawei-push unregister failed for can't find HUAWEI_APPID in AndroidManifest.xml");
            return;
        }
        // deleteToken runs on a new thread; deviceUnregister follows only if it returns without an
        // ApiException.
        new Thread() {
            @Override
            public void run() {
                try {
                    HmsInstanceId.getInstance(mApplication).deleteToken(mAppId, "HCM");
                    Log.i(TAG, ">>>> huawei-push deleteToken token success");
                    deviceUnregister();
                    Push.transmitCommandResult(mApplication, 1001, 0, null, null, null);
                } catch (ApiException e) {
                    Log.e(TAG, ">>>> huawei-push deleteToken failed, " + e);
                    Push.transmitCommandResult(mApplication, 1001, 1, null, null, "huawei-push unRegister error code : " + e.getStatusCode());
                }
            }
        }.start();
    }

    /**
     * Reads the value saved by register under HUAWEI_PUSH_PLATFORM_NAME; blank means no token yet.
     */
    @Override
    public String getPushToken() {
        return PushUtils.getPushToken(HUAWEI_PUSH_PLATFORM_NAME);
    }

    @Override
    public int getPlatformCode() {
        return HUAWEI_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return HUAWEI_PUSH_PLATFORM_NAME;
    }

    /**
     * Turns HMS notification display on or off asynchronously; the completion callback only logs
     * and reports no command result.
     */
    @Override
    public void setReceiveNotifyMsg(boolean receive) {
        Log.i(TAG, ">>>> huawei-push HMS Push control the display of notification messages:begin");
        if (receive) {
            HmsMessaging.getInstance(mApplication).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(TAG, ">>>> huawei-push turnOnPush Complete");
                    } else {
                        Log.e(TAG, ">>>> huawei-push turnOnPush failed: cause=" + task.getException().getMessage());
                    }
                }
            });
        } else {
            HmsMessaging.getInstance(mApplication).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(TAG, ">>>> huawei-push turnOffPush Complete");
                    } else {
                        Log.i(TAG, ">>>> huawei-push turnOffPush  failed: cause =" + task.getException().getMessage());
                    }
                }
            });
        }
    }

    /**
     * Selects the flag passed to HmsMessaging; init calls it only with true.
     */
    private void setAutoInitEnabled(boolean isAllow, Context context) {
        if (isAllow) {
            HmsMessaging.getInstance(context).setAutoInitEnabled(true);
            Log.i(TAG, ">>>> huawei-push setAutoInitEnabled: true");
        } else {
            HmsMessaging.getInstance(context).setAutoInitEnabled(false);
            Log.i(TAG, ">>>> huawei-push setAutoInitEnabled: false");
        }
    }
}
