package net.cynefen.ares.mail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import mail.MailServer;

/** The mail screens' jobs against the in-process IMAP/SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class MailScreensTest {
    private static MailServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = new MailServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** A server user signed in as the app's default account and current mail account. */
    private MailAccount signIn(String email) throws Exception {
        server.addUser(email, "pw");
        // the app's own contact manager (another test may have left a mock in place)
        BaseContactManager.setInstance(null);
        Account account = new Account(app, email);
        account.setPassword("pw");
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN)));
        AccountManager accounts = AccountManager.getInstance(app);
        accounts.addAccount(account);
        accounts.setDefaultAccount(accounts.getAccountByEmail(email));
        MailManager manager = MailManager.getInstance(app);
        MailAccount mailAccount = manager.getAccount(accounts.getDefaultAccount());
        manager.setCurrentAccount(mailAccount);
        return mailAccount;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void composeSendsMailtoMailToRecipient() throws Exception {
        signIn("kim@umail.test");
        server.addUser("lee@umail.test", "pw");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:lee@umail.test?subject=Agenda"))
                .setClass(app, MailComposeActivity.class);
        MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, intent).setup().get();
        assertEquals("Agenda", ((EditText) compose.findViewById(R.id.subject_et)).getText().toString());
        ((EditText) compose.findViewById(R.id.content_et)).setText("Items for Monday");
        compose.findViewById(R.id.send_tv).performClick();
        await(() -> server.folder("lee@umail.test", "INBOX").getMessageCount() == 1);
        assertEquals("Agenda", server.folder("lee@umail.test", "INBOX").getMessages().get(0).getMimeMessage().getSubject());
    }
}
