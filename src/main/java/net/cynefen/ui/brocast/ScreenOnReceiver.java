package net.cynefen.ui.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.account.Account;
import net.cynefen.gesture.GesturePasswordManager;
import net.cynefen.ui.activity.GesturePasswordCheckActivity;

/**
 * When the screen comes on again and a gesture password is set but was reset on screen-off
 * (GesturePasswordManager), asks for the gesture before the main screen is used.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    private final Account mAccount;

    public ScreenOnReceiver(Account account) {
        mAccount = account;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }
        GesturePasswordManager manager = GesturePasswordManager.getInstance(context);
        if (manager.isGesture() && !manager.isGesturePasswordUnlock()) {
            Log.i("ScreenOnReceiver", "screen on, gesture check for %s", mAccount == null ? "" : mAccount.getEmail());
            Intent check = new Intent(context, GesturePasswordCheckActivity.class);
            check.setAction(GesturePasswordCheckActivity.ACTION_CHECK_GESTURE_PASSWORD);
            check.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(check);
        }
    }
}
