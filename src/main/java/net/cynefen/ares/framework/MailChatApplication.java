/*
 * On startup this application base records the application context and initialises MMKV and the
 * path utility. It starts Xlog only when external-storage writing is allowed, then initialises
 * mail configuration and the crash handler. Subclasses get this order by calling super.onCreate().
 */
package net.cynefen.ares.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.mmkv.MMKV;

import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.crash.CrashHandler;
import net.cynefen.ares.framework.log.XlogApi;
import net.cynefen.ares.framework.util.PathUtil;

public abstract class MailChatApplication extends VmailApplication {
    /**
     * Encryption key that mMMKV passes when opening the default multi-process MMKV store.
     */
    public static String MMKVCRYPTKEY = "MMKV_CRYPT_KEY_PLACEHOLDER";
    public static String NEWMMKVCRYPTKEY = "NEW_MMKV_CRYPT_KEY_PLACEHOLDER";

    private static Context mAppContext;

    public static Context getContext() {
        return mAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        MMKV.initialize(this);
        PathUtil.getInstance().setmContext(this);
        //检查WRITE_EXTERNAL_STORAGE权限
        if (Build.VERSION.SDK_INT >= 23) {
            int checkAccessExternal = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkAccessExternal != PackageManager.PERMISSION_GRANTED) {
                XlogApi.isStarted = false;
            } else {
                XlogApi.startXlog(this, false);
            }
        } else {
            XlogApi.startXlog(this, false);
        }
        MailConfigManager.getInstance().init(this);
        CrashHandler.getInstance().init(this);
    }
}
