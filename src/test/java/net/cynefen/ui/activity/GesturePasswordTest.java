/*
 * Tests the privacy settings: setting a gesture pattern, being asked for it again after the screen
 * turns off and on, and fingerprint unlock replacing the gesture. Before each test, the
 * GesturePasswordManager singleton is cleared by reflection, and only then is the lazily created
 * Application fetched. draw turns dot indices into a down, move and up touch sequence on a
 * LockPatternView.
 */
package net.cynefen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.Field;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.view.lockview.LockPatternView;
import net.cynefen.gesture.GesturePasswordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

/** The privacy settings: the gesture lock drawn twice, asked for again after the screen goes off; fingerprint unlock instead. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GesturePasswordTest {
    private Application app;

    /** Each test starts the Application as a new process would: the manager an earlier test's Application made goes first. */
    @Before
    public void startTheApplication() throws Exception {
        // The clearing must come before getApplication, because with LazyLoad.ON that call is what
        // creates the Application.
        Field instance = GesturePasswordManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    /** Drags a finger over the dots, numbered 0 to 8 row by row, as a person draws. */
    private static void draw(LockPatternView lock, int... dots) {
        // Each cell is the shorter side divided by 3. For a 900×900 view a cell is 300 px, so dot
        // 5 (column 2, row 1) is touched at (750, 450).
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot gets a DOWN event and each later dot a MOVE. A single UP after the
            // last dot ends the gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (dots[i] % 3 + 0.5f) * cell;
            float y = (dots[i] / 3 + 0.5f) * cell;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == dots.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void patternSetTwiceOpensOnlyToItself() {
        Intent page = new Intent(app, DispalyFragmentActivity.class)
                .putExtra(DispalyFragmentActivity.BUNDLE_KEY_PAGE, DisplayFragmentEnum.SETTING_SECRET_PROTECT.getValue());
        ActivityController<DispalyFragmentActivity> settingsScreen = Robolectric.buildActivity(DispalyFragmentActivity.class, page).setup();
        DispalyFragmentActivity settings = settingsScreen.get();
        assertEquals(View.GONE, settings.findViewById(R.id.layout_setting_fingerprint).getVisibility()); // no sensor here
        settings.findViewById(R.id.layout_setting_gusture_pwd).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        GesturePasswordSetActivity set = Robolectric.buildActivity(GesturePasswordSetActivity.class, next).setup().get();
        LockPatternView lock = set.findViewById(R.id.view_lock);
        // The view has been laid out by setup. With zero size, every touch would land at (0, 0).
        assertTrue(lock.getWidth() > 0);
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 4);   // a different confirmation is not stored
        assertEquals(set.getString(R.string.text_draw_inconformity),
                ((TextView) set.findViewById(R.id.tv_gesture_prompt)).getText().toString());
        // After the mismatch, no gesture has been saved.
        assertFalse(GesturePasswordManager.getInstance(set).isGesture());
        // This repeats the first pattern, so it is stored and the set screen finishes.
        draw(lock, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        // Pausing and resuming makes the settings page refresh, which shows the reset row.
        settingsScreen.pause().resume();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_setting_gesture_password_reset).getVisibility());

        // the screen going off locks the app again; on again over the main screen, it asks for the gesture
        Account account = new Account(app, "lock@umail.test");
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig("umail.test")));
        AccountManager.getInstance(app).addAccount(account);
        AccountManager.getInstance(app).setDefaultAccount(AccountManager.getInstance(app).getAccountByEmail(account.getEmail()));
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // Once the main screen has started, the manager reports gesture unlock as active.
        assertTrue(GesturePasswordManager.getInstance(app).isGesturePasswordUnlock());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling lets the screen broadcasts reach their receivers, which start the check screen.
        ShadowLooper.idleMainLooper();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(GesturePasswordCheckActivity.class.getName(), asked.getComponent().getClassName());
        GesturePasswordCheckActivity check = Robolectric.buildActivity(GesturePasswordCheckActivity.class, asked).setup().get();
        LockPatternView checkLock = check.findViewById(R.id.view_lock);
        draw(checkLock, 0, 3, 6, 7);
        // The expected prompt is the wrong-password text formatted with 2, after this first wrong
        // pattern.
        assertEquals(String.format(check.getString(R.string.text_wrong_password), 2),
                ((TextView) check.findViewById(R.id.tv_gesture_prompt)).getText().toString());
        assertFalse(check.isFinishing());
        // The stored pattern 0-1-2-5 finishes the check screen and marks the app as unlocked.
        draw(checkLock, 0, 1, 2, 5);
        assertTrue(check.isFinishing());
        assertTrue(GesturePasswordManager.getInstance(check).isGesturePasswordUnlock());
        // The main screen is taken through pause, stop and destroy at the end of the test.
        mainScreen.pause().stop().destroy();
    }

    @Test
    public void fingerprintTurnedOnReplacesTheGesture() {
        // The shadow reports fingerprint hardware with one enrolled fingerprint.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // A gesture is stored first, so the test can show that turning fingerprint on clears it.
        GesturePasswordManager.getInstance(app).saveGesturePassword("1236");
        DispalyFragmentActivity settings = Robolectric.buildActivity(DispalyFragmentActivity.class, new Intent(app, DispalyFragmentActivity.class)
                .putExtra(DispalyFragmentActivity.BUNDLE_KEY_PAGE, DisplayFragmentEnum.SETTING_SECRET_PROTECT.getValue())).setup().get();
        CheckBox fingerprint = settings.findViewById(R.id.cb_gusture_fingerprint);
        fingerprint.performClick();
        // The shadow completes the biometric prompt successfully. Idling the looper then delivers
        // the result to the settings page.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();

        assertTrue(fingerprint.isChecked());
        // After success, the stored print password is "suc".
        assertEquals("suc", GlobalPreferences.getPrintPassword());
        assertFalse(GesturePasswordManager.getInstance(app).isGesture());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_setting_gesture_password_reset).getVisibility());
    }
}
