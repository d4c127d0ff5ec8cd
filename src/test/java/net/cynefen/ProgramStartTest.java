/*
 * Walks the first-run launch path with no accounts added: the package's launcher intent must start
 * WelcomeActivity, that screen must start LoginActivity, and the login screen's domain list must
 * show the test domain first.
 */
package net.cynefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cnpc.com.cn.umail.R;

@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @Test
    public void launcherWithNoAccountReachesTheLoginDomainList() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these before setup() means the welcome screen already holds them when it is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Idling the main looper for two seconds of virtual time runs any delayed hand-off, so
        // reading the next started activity before this could find none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ListView domains = login.findViewById(R.id.liv_pickdomain);
        // The first entry is compared with a plain String, so the adapter must hold domain names
        // directly.
        assertEquals("umail.test", domains.getAdapter().getItem(0));
    }
}
