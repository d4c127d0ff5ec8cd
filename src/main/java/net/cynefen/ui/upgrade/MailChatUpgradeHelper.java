package net.cynefen.ui.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.upgrade.UpgradeManager;

/**
 * Gives the upgrade module the application context and starts its screens from outside any
 * activity (the check runs on a worker thread), hence in a new task.
 */
public class MailChatUpgradeHelper implements UpgradeManager.UpgradeHelper {

    @Override
    public Context getAppContext() {
        return MailChatApplication.getContext();
    }

    @Override
    public void forceStartActivity(Class<?> clazz, Bundle bundle) {
        Context context = getAppContext();
        Intent intent = new Intent(context, clazz);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
