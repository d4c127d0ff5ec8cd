/*
 * Stores the selected push platform code through BaseSPUtil and shares one lazily created
 * instance. A stored 0, which is also the default when nothing is saved, makes VPush choose
 * automatically.
 */
package com.pelvora.push.sdk;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class SettingSPUtils extends BaseSPUtil {
  private final String KEY_SELECT_PUSH_PLATFORM = "push_platform_code";

  /**
   * Volatile, so the double-checked locking in getInstance hands other threads a fully built
   * instance.
   */
  private volatile static SettingSPUtils sInstance;

  public static SettingSPUtils getInstance() {
    if (null == sInstance) {
      synchronized (SettingSPUtils.class) {
        if (null == sInstance) {
          sInstance = new SettingSPUtils(Utils.getApp().getApplicationContext());
        }
      }
    }
    return sInstance;
  }

  public SettingSPUtils(Context context) {
    super(context);
  }

  public int getPushPlatformCode() {
    return getInt(KEY_SELECT_PUSH_PLATFORM, 0);
  }

  public void setPushPlatformCode(int pushPlatformCode) {
    putInt(KEY_SELECT_PUSH_PLATFORM, pushPlatformCode);
  }
}
