// Stand-in for the MiPush wrapper module (Xiaomi push, a device push service; not served).
// It registers with the app id and key from the manifest meta-data through the MiPush stand-in;
// the id is known once the app's MiPush receiver has had the registration result.
package com.eyou.mpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MIPushManager {
    private static MIPushManager instance;
    private final Context context;

    private MIPushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MIPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new MIPushManager(context);
        }
        return instance;
    }

    public void registerPush() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                MiPushClient.registerPush(context, info.metaData.getString("XIAOMI_APPID"),
                        info.metaData.getString("XIAOMI_APPKEY"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("MIPushManager", "no meta-data", e);
        }
    }

    public String getRegId() {
        return MiPushClient.getRegId(context);
    }
}
