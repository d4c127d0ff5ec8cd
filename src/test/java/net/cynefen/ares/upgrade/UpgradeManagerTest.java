package net.cynefen.ares.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The downloaded apk is installed only when its MD5 matches the announced one. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UpgradeManager.getInstance().init(new UpgradeManager.UpgradeHelper() {
            @Override
            public Context getAppContext() {
                return app;
            }

            @Override
            public void forceStartActivity(Class<?> clazz, Bundle bundle) {
                app.startActivity(new Intent(app, clazz).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        apk = new File(app.getExternalFilesDir(null), UpgradeManager.APK_FILE_NAME);
        Files.write(apk.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void matchingDigestStartsTheInstaller() {
        UpgradeManager.getInstance().setmMd5("900150983CD24FB0D6963F7D28E17F72");
        UpgradeManager.getInstance().installApk(apk.getPath());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(apk.exists());
    }

    @Test
    public void otherDigestDeletesTheFile() {
        UpgradeManager.getInstance().setmMd5("00000000000000000000000000000000");
        UpgradeManager.getInstance().installApk(apk.getPath());
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
    }
}
