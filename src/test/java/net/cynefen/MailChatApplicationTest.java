/*
 * Checks, under Robolectric, that the application built from the manifest has finished start-up.
 * The key-value store must round-trip a string and list its key. The mail configuration must offer
 * only the test domain, with localhost as its IMAP host. The crash handler must be the default
 * uncaught-exception handler.
 */
package net.cynefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.crash.CrashHandler;
import net.cynefen.ares.framework.mmkv.GMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MailChatApplicationTest {

    @Test
    public void applicationFromManifestSetsUpStoresConfigAndCrashHandler() {
        // Robolectric creates the manifest's application class, so this cast holds only while the
        // manifest names MailChatApplication.
        MailChatApplication app = (MailChatApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.initedComplete());

        GMMKV.encode("start-test", "kept");
        assertEquals("kept", GMMKV.decodeString("start-test", ""));
        assertTrue(Arrays.asList(GMMKV.allKeys()).contains("start-test"));

        MailConfigManager config = MailConfigManager.getInstance();
        assertEquals(Arrays.asList("umail.test"), config.getMailSuffix());
        assertEquals("localhost", config.loadMailDefaultConfig("umail.test").imap.getHost());

        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
