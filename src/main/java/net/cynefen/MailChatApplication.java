package net.cynefen;

import android.content.Context;

import net.cynefen.ares.framework.preferences.GlobalPreferences;

/**
 * The application named in the manifest. The framework's onCreate sets up the stores, the log,
 * the configuration and the crash handler; this class starts what nothing else starts.
 */
public class MailChatApplication extends net.cynefen.ares.framework.MailChatApplication {

    private boolean initedComplete;

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalPreferences.init(this);
        com.pelvora.push.sdk.VPush.initPushClient(this);
        initedComplete = true;
    }

    @Override
    public boolean initedComplete() {
        return initedComplete;
    }

    @Override
    public Context getAppContext() {
        return this;
    }
}
