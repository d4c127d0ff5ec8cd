package net.cynefen;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$libcaldav;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$libdisk;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$libmail;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$libcaldav;
import com.alibaba.android.arouter.routes.ARouter$$Root$$libdisk;
import com.alibaba.android.arouter.routes.ARouter$$Root$$libmail;
import com.alibaba.android.arouter.utils.Consts;

import com.net.eyou.contactdata.business.ContactManager;
import com.pelvora.push.sdk.VPush;

import eyou.net.push.PushManager;

import net.cynefen.ares.app.BuildConfig;
import net.cynefen.ares.framework.action.BaseActionManager;
import net.cynefen.ares.framework.contact.BaseContactManager;

import net.cynefen.ares.framework.preferences.GlobalPreferences;

import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.activity.MailChatActionManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The application named in the manifest. The framework's onCreate sets up the stores, the log,
 * the configuration and the crash handler; this class starts what nothing else starts.
 */
public class MailChatApplication extends net.cynefen.ares.framework.MailChatApplication {

    private boolean initedComplete;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseActionManager.setInstance(new MailChatActionManager());
        ContactManager.init(this);
        BaseContactManager.setContactManagerGetter(ContactManager::getInstance);
        GlobalPreferences.init(this);
        initRouter();
        LoginActivity.ManufacturerCustomizedInitialization(this);
        VPush.initPushClient(this);
        PushManager.init(this);
        net.cynefen.gesture.GesturePasswordManager.getInstance(this).startWatch(this);
        initedComplete = true;
    }

    /**
     * ARouter finds its route tables by scanning the dex file, which a host without one (such as
     * Robolectric) lacks; when the version is unchanged it reads them from its cache instead, so
     * the committed tables are written there first.
     */
    private void initRouter() {
        Set<String> tables = new HashSet<>(Arrays.asList(
                ARouter$$Root$$arouterapi.class.getName(),
                ARouter$$Providers$$arouterapi.class.getName(),
                ARouter$$Root$$app.class.getName(),
                ARouter$$Root$$libcaldav.class.getName(),
                ARouter$$Providers$$libcaldav.class.getName(),
                ARouter$$Root$$libdisk.class.getName(),
                ARouter$$Providers$$libdisk.class.getName(),
                ARouter$$Root$$libmail.class.getName(),
                ARouter$$Providers$$libmail.class.getName()));
        getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, tables)
                .putString(Consts.LAST_VERSION_NAME, BuildConfig.VERSION_NAME)
                .putInt(Consts.LAST_VERSION_CODE, BuildConfig.VERSION_CODE)
                .commit();
        ARouter.init(this);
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
