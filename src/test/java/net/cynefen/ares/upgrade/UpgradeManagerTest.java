/*
 * Checks the app's upgrade path under Robolectric against a local upgrade server. The About page's
 * check button asks the server for the published version, and a newer one opens a tip screen. The
 * tip's update button starts UpgradeService, which downloads the file and compares it to the MD5
 * the check announced. A match starts the package installer; a mismatch is refused with a toast.
 * setUp registers the upgrade helper and fakes mounted external storage before each test. Helpers
 * wait for values by draining the main looper and polling every 20 ms.
 */
package net.cynefen.ares.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ui.activity.DispalyFragmentActivity;
import net.cynefen.ui.activity.DisplayFragmentEnum;
import net.cynefen.ui.upgrade.MailChatUpgradeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import upgrade.UpgradeServer;

/** Settings → About → check against the local upgrade server: the tip, the download, its MD5 and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    /** upgradeDomain of res/raw/app_config.json; the app is version 1.1.8 */
    private static final String DOMAIN = "upgrade.umail.test";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // as MainActivity does; and the device's storage for the download
        UpgradeManager.getInstance().init(new MailChatUpgradeHelper());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives external storage 1000 blocks, all free and available, so the download finds space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    /**
     * Returns the first non-null value and fails after 250 rounds, roughly five seconds of
     * sleeping.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private Boolean toast(int text) {
        // Turns false into null so the check fits await, which waits only for a non-null value.
        return ShadowToast.showedToast(app.getString(text)) ? true : null;
    }

    private void checkOnAboutPage() {
        // Opens the settings About page through its page extra, then clicks the
        // check-for-new-version entry.
        Robolectric.buildActivity(DispalyFragmentActivity.class, new Intent(app, DispalyFragmentActivity.class)
                        .putExtra(DispalyFragmentActivity.BUNDLE_KEY_PAGE, DisplayFragmentEnum.SETTING_ABOUT.getValue()))
                .setup().get().findViewById(R.id.layout_setting_check_new_version).performClick();
    }

    /** The tip the check started */
    private UpgradeTipActivity tip() throws InterruptedException {
        // Waits for the activity the check started and builds the tip screen from that intent.
        return Robolectric.buildActivity(UpgradeTipActivity.class, await(() -> shadowOf(app).getNextStartedActivity())).setup().get();
    }

    /** Taps the tip's update button; the download service it starts then runs. */
    private void update(UpgradeTipActivity tip) {
        tip.findViewById(R.id.btn_upgrade_ok).performClick();
        // Robolectric only records started services, so the service is built from the recorded
        // intent and its start command is run by hand.
        Robolectric.buildService(UpgradeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionIsShownDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = "the 1.2.0 apk".getBytes(StandardCharsets.UTF_8);
        try (UpgradeServer server = new UpgradeServer()) {
            server.publish(DOMAIN, "1.2.0", "Faster sync", apk);
            checkOnAboutPage();
            UpgradeTipActivity tip = tip();
            String shown = ((TextView) tip.findViewById(R.id.tv_upgrade_content)).getText().toString();
            assertTrue(shown, shown.contains("1.2.0") && shown.contains("Faster sync"));
            update(tip);

            // After the tip, the next started activity is the install intent.
            Intent install = await(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(PathUtil.getInstance().getFileProvider(), install.getData().getAuthority());
            // The downloaded bytes under the app's external files directory equal the published
            // ones.
            assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalFilesDir(null), UpgradeManager.APK_FILE_NAME).toPath()));
        }
    }

    @Test
    public void withoutNewerVersionThePageSaysUpToDateAndAFileNotMatchingItsMd5IsRefused() throws Exception {
        try (UpgradeServer server = new UpgradeServer()) {
            // Publishing the app's own version must produce the up-to-date toast, not a tip.
            server.publish(DOMAIN, "1.1.8", "This version", new byte[]{1});
            checkOnAboutPage();
            await(() -> toast(R.string.already_newest_version));

            server.publish(DOMAIN, "1.2.0", "Faster sync", new byte[]{2});
            checkOnAboutPage();
            UpgradeTipActivity tip = tip();
            // the file changes on the server after the check announced its MD5
            server.publish(DOMAIN, "1.2.0", "Faster sync", new byte[]{3});
            // The download now gets bytes whose MD5 differs from the one announced to the tip.
            update(tip);

            await(() -> toast(R.string.md5_error_warning));
            // Neither an installer start nor a kept file may follow the mismatch.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(new File(app.getExternalFilesDir(null), UpgradeManager.APK_FILE_NAME).exists());
        }
    }
}
