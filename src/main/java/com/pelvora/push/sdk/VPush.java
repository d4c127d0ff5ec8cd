/*
 * Chooses and starts a push client when the app starts, and can switch to another platform later.
 * initPushClient reads VPUSH_SERVER_HOST from the meta-data and goes straight to MQTT when it is
 * blank. Otherwise the code saved in SettingSPUtils decides: 0 lets Push choose through a callback
 * that matches the device ROM, and any other code builds that platform's client directly.
 * switchPushClient unregisters, installs the new client, registers it and saves its code, so the
 * next start uses it.
 */
package com.pelvora.push.sdk;

import android.app.Application;

import com.blankj.utilcode.util.RomUtils;
import com.pelvora.push.Push;
import com.pelvora.push.core.IPushClient;
import com.pelvora.push.core.IPushInitCallback;
import com.pelvora.push.emui.EmuiPushClient;
import com.pelvora.push.flyme.FlymePushClient;
import com.pelvora.push.miui.MiuiPushClient;
import com.pelvora.push.mqtt.MqttPushClient;
import com.pelvora.push.oppo.OppoPushClient;
import com.pelvora.push.util.PushUtils;
import com.pelvora.push.vivo.VivoPushClient;
import com.tencent.mars.xlog.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>推送方面的有关的事情
 * 包括初始化推送，以及切换推送平台
 */
public class VPush {
  private static final String TAG = VPush.class.getSimpleName();

  /**
   * Throws, so the class can't be instantiated, even by reflection.
   */
  private VPush() {
    throw new UnsupportedOperationException("u can't instantiate me...");
  }

  /**
   * 初始化推送相关的参数，启动推送
   */
  public static void initPushClient(final Application application) {
    final String serverHost = PushUtils.getStringValueInMetaData(application, "VPUSH_SERVER_HOST");
    // StringUtils.isBlank treats null, empty and whitespace-only values alike as missing.
    if (StringUtils.isBlank(serverHost)) {
      Log.w(TAG, ">>>> initialize vpush with null server url");
      Push.init(application, new MqttPushClient());
    } else {
      Log.i(TAG, ">>>> initialize vpush with server url [%s]", serverHost);
      // 取出保存的需要手动设置的推送平台
      int pushPlatformCode = SettingSPUtils.getInstance().getPushPlatformCode();
      // After automatic selection, the code Push ended up with is saved. If it is nonzero, later
      // starts skip the ROM matching and take the direct branch.
      if (0 == pushPlatformCode) {
        // 正常注册推送
        Log.i(TAG, ">>>> initialize vpush client------ 自动注册");
        Push.init(application, new IPushInitCallback() {
          @Override
          public boolean onInitPush(int platformCode, String platformName) {
            boolean isEnable = false;
            // The ROM checks run in order and the first match decides. Devices matching none of
            // them accept only MQTT.
            if (RomUtils.isHuawei()) {
              isEnable = (platformCode == EmuiPushClient.HUAWEI_PUSH_PLATFORM_CODE && platformName.equals(EmuiPushClient.HUAWEI_PUSH_PLATFORM_NAME));
            } else if (RomUtils.isXiaomi()) {
              isEnable = (platformCode == MiuiPushClient.MIUI_PUSH_PLATFORM_CODE && platformName.equals(MiuiPushClient.MIUI_PUSH_PLATFORM_NAME));
            } else if (RomUtils.isVivo()) {
              isEnable = (platformCode == VivoPushClient.VIVO_PUSH_PLATFORM_CODE && platformName.equals(VivoPushClient.VIVO_PUSH_PLATFORM_NAME));
            } else if (RomUtils.isOppo()) {
              isEnable = (platformCode == OppoPushClient.OPPO_PUSH_PLATFORM_CODE && platformName.equals(OppoPushClient.OPPO_PUSH_PLATFORM_NAME));
            } else if (RomUtils.isMeizu()) {
              isEnable = (platformCode == FlymePushClient.FLYME_PUSH_PLATFORM_CODE && platformName.equals(FlymePushClient.FLYME_PUSH_PLATFORM_NAME));
            } else {
              isEnable = (platformCode == MqttPushClient.MQTT_PUSH_PLATFORM_CODE && platformName.equals(MqttPushClient.MQTT_PUSH_PLATFORM_NAME));
            }
            return isEnable;
          }
        });
        // 保存当前推送使用的平台
        SettingSPUtils.getInstance().setPushPlatformCode(Push.getPlatformCode());
      } else {
        // 手动注册推送
        Log.i(TAG, ">>>> initialize vpush client------ 手动注册");
        // A stored code that matches none of these cases calls no Push.init at all. This differs
        // from getPushClientByPlatformCode, which falls back to MQTT.
        switch (pushPlatformCode) {
          case EmuiPushClient.HUAWEI_PUSH_PLATFORM_CODE:
            Push.init(application, new EmuiPushClient());
            break;
          case MiuiPushClient.MIUI_PUSH_PLATFORM_CODE:
            Push.init(application, new MiuiPushClient());
            break;
          case VivoPushClient.VIVO_PUSH_PLATFORM_CODE:
            Push.init(application, new VivoPushClient());
            break;
          case OppoPushClient.OPPO_PUSH_PLATFORM_CODE:
            Push.init(application, new OppoPushClient());
            break;
          case FlymePushClient.FLYME_PUSH_PLATFORM_CODE:
            Push.init(application, new FlymePushClient());
            break;
          case MqttPushClient.MQTT_PUSH_PLATFORM_CODE:
            Push.init(application, new MqttPushClient());
            break;
        }
      }
    }
  }

  /**
   * Unregisters first, before the client is replaced, then registers the new client. The code is
   * saved last, so the next start with a server host takes the direct branch with this platform.
   */
  public static void switchPushClient(int pushPlatformCode) {
    // 1.取消注册
    Push.unRegister();
    // 2.切换推送方式
    IPushClient pushClient = getPushClientByPlatformCode(pushPlatformCode);
    Push.setIPushClient(pushClient);
    // 3.注册开启推送
    Push.register();
    // 4.保存设置
    SettingSPUtils.getInstance().setPushPlatformCode(pushPlatformCode);
  }

  /**
   * Builds a fresh client for the code. Any unlisted code, including 0, yields an MQTT client.
   */
  private static IPushClient getPushClientByPlatformCode(int pushPlatformCode) {
    switch (pushPlatformCode) {
      case EmuiPushClient.HUAWEI_PUSH_PLATFORM_CODE:
        return new EmuiPushClient();
      case MiuiPushClient.MIUI_PUSH_PLATFORM_CODE:
        return new MiuiPushClient();
      case VivoPushClient.VIVO_PUSH_PLATFORM_CODE:
        return new VivoPushClient();
      case OppoPushClient.OPPO_PUSH_PLATFORM_CODE:
        return new OppoPushClient();
      case FlymePushClient.FLYME_PUSH_PLATFORM_CODE:
        return new FlymePushClient();
      case MqttPushClient.MQTT_PUSH_PLATFORM_CODE:
      default:
        return new MqttPushClient();
    }
  }
}
