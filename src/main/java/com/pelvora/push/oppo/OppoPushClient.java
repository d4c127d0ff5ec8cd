/*
 * Reads the app key, id and secret from the manifest meta-data, initializes the Heytap push SDK,
 * and registers with it using the key and secret, with the SDK answering through mPushCallback.
 * init must run before register, because register uses the context and credentials that init
 * stores. A successful registration saves the token under the platform name, where getPushToken
 * reads it back. Outcomes go out through Push.transmitCommandResult: code 1000 for register
 * results and 1001 for unregister results, with status 0 for success and 1 for failure.
 */
package com.pelvora.push.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvora.push.Push;
import com.pelvora.push.R;
import com.pelvora.push.core.AbsPushClient;
import com.pelvora.push.util.PushUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.tencent.mars.xlog.Log;

public class OppoPushClient extends AbsPushClient {
  public final static String OPPO_PUSH_PLATFORM_NAME = "OPPOPush";
  /**
   * VPush matches this name and code when it picks a client and stores the code. Case labels in a
   * switch must be distinct, so it cannot equal another client's code.
   */
  public final static int OPPO_PUSH_PLATFORM_CODE = 1004;

  /**
   * Meta-data key names that init looks up in the application's manifest.
   */
  private final static String OPPO_PUSH_APP_KEY = "OPPO_APPKEY";
  private final static String OPPO_PUSH_APP_ID = "OPPO_APPID";
  private final static String OPPO_PUSH_APP_SECRET = "OPPO_APPSECRET";

  private final static String TAG = OppoPushClient.class.getSimpleName();
  private Context mContext;
  private String mAppId;
  private String mAppKey;
  private String mAppSecret;

  @Override
  public void init(Context context) {
    mContext = context;
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = applicationInfo.metaData;
      // Each value is trimmed and every "OP-" is removed, so "OP-123abc" becomes "123abc". A
      // missing key reads as an empty string, which the empty-key check below handles.
      mAppKey = bundle.getString(OPPO_PUSH_APP_KEY, "").trim().replace("OP-", "");
      mAppId = bundle.getString(OPPO_PUSH_APP_ID, "").trim().replace("OP-", "");
      mAppSecret = bundle.getString(OPPO_PUSH_APP_SECRET, "").trim().replace("OP-", "");
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, the credential fields keep their previous values (null on a
      // first call). TextUtils.isEmpty treats null as empty, so the check below still reports the
      // failure.
      e.printStackTrace();
      Log.e(TAG, ">>>> oppo-push can't find XIAOMI_APPID or XIAOMI_APPKEY in AndroidManifest.xml with error【%s】", e.getLocalizedMessage());
    }
    Log.i(TAG, ">>>> oppo-push PushClient register : begin");
    // register sends only the key and secret to the SDK, so an empty value for either one reports
    // status 1 under code 1000 and skips SDK initialization.
    if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
      Push.transmitCommandResult(context, 1000, 1, null, null, context.getString(R.string.xiaomi_have_no_id_key));
    } else {
      // 推送服务初始化
      HeytapPushManager.init(context, true);
      // The base initialization runs only after the SDK is initialized, so missing credentials
      // skip it as well.
      super.init(context);
    }
  }

  @Override
  public void register() {
    HeytapPushManager.register(mContext, mAppKey, mAppSecret, mPushCallback);
  }

  @Override
  public void unRegister() {
    HeytapPushManager.unRegister();
  }

  @Override
  public String getPushToken() {
    // Returns whatever onRegister last saved under the same platform name.
    return PushUtils.getPushToken(OPPO_PUSH_PLATFORM_NAME);
  }

  @Override
  public void setReceiveNotifyMsg(boolean enable) {
    Log.i(TAG, ">>>> OPPO Push control the display of notification messages:begin");
  }

  @Override
  public int getPlatformCode() {
    return OPPO_PUSH_PLATFORM_CODE;
  }

  @Override
  public String getPlatformName() {
    return OPPO_PUSH_PLATFORM_NAME;
  }

  /**
   * Created with the instance, so it already exists when register passes it to the SDK.
   */
  private ICallBackResultService mPushCallback = new ICallBackResultService() {
    @Override
    public void onRegister(int responseCode, String s) {
      // A responseCode of 0 means s holds the token. It is saved before deviceRegister runs, and
      // the token is then sent along with status 0.
      if (responseCode == 0) {
        // request success.
        Log.i(TAG, ">>>> oppo-push get token:"+s);
        PushUtils.savePushToken(OPPO_PUSH_PLATFORM_NAME, s);
        deviceRegister();
        Push.transmitCommandResult(mContext, 1000, 0, s, null, "oppo-push register susccess token : " + s);
      } else {
        // request error
        Log.e(TAG, ">>>> oppo-push get token failed ");
        Push.transmitCommandResult(mContext, 1000, 1, null, null, "miui-push register error with null token");
      }
    }

    @Override
    public void onUnRegister(int responseCode) {
      // deviceUnregister runs only when the SDK reports success, and the result goes out under
      // code 1001.
      if (responseCode == 0) {
        deviceUnregister();
        Log.i(TAG, ">>>> oppo-push onUnRegister success");
        Push.transmitCommandResult(mContext, 1001, 0, null, null, "oppo-push unregister success");
      } else {
        Log.i(TAG, ">>>> oppo-push onUnRegister fail");
        Push.transmitCommandResult(mContext, 1001, 1, null, null, "oppo-push unregister fail");
      }
    }

    @Override
    public void onGetPushStatus(int code, int status) {
      // The state logs as normal only when both values are 0. For example, code 0 with status 1
      // logs as an error.
      if (code == 0 && status == 0) {
        Log.i(TAG, "Push状态正常", "code=" + code + ",status=" + status);
      } else {
        Log.i(TAG, "Push状态错误", "code=" + code + ",status=" + status);
      }
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
      if (code == 0 && status == 0) {
        Log.i(TAG, "通知状态正常", "code=" + code + ",status=" + status);
      } else {
        Log.i(TAG, "通知状态错误", "code=" + code + ",status=" + status);
      }
    }

    @Override
    public void onSetPushTime(int code, String s) {
      // Only logged; no result is forwarded to Push.
      Log.i(TAG, "SetPushTime", "code=" + code + ",result:" + s);
    }
  };
}
