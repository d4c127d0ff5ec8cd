package net.cynefen.ares.mail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ares.mail.util.DeleteEmail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Flags;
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

    @Test
    public void mailListShowsTheSyncedInbox() throws Exception {
        signIn("max@umail.test");
        server.deliver("max@umail.test", "ned@umail.test", "Budget", "Numbers inside.", null, null);
        MailManager.getInstance(app).setCurrentFolder(inbox(MailManager.getInstance(app).getCurrentAccount()));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MailListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_mail_list);
        // the stored list shows first, then the synced one
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            return texts(list).contains("Budget");
        });
    }

    @Test
    public void detailShowsBodyAndAttachmentNames() throws Exception {
        MailAccount account = signIn("ola@umail.test");
        server.deliver("ola@umail.test", "pia@umail.test", "Minutes", "Minutes of the meeting.", "minutes.txt", "all agreed");
        MailManager manager = MailManager.getInstance(app);
        MailFolder inbox = inbox(account);
        manager.setCurrentFolder(inbox);
        Mail minutes = null;
        for (Mail mail : sync(account, inbox)) {
            if ("Minutes".equals(mail.getSubject())) minutes = mail;
        }
        manager.setCurrentMail(minutes);
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class,
                new Intent(app, MailDetailActivity.class).putExtra("isJoin", true)).setup().get();
        ViewGroup attachments = detail.findViewById(R.id.attachment_container_ll);
        await(() -> attachments.getChildCount() == 1);
        assertTrue(texts(attachments).contains("minutes.txt"));
        WebView body = detail.findViewById(R.id.content_wv);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Minutes of the meeting."));
    }

    @Test
    public void forwardAfterReplySendsBothAttachments() throws Exception {
        MailAccount account = signIn("rita@umail.test");
        server.addUser("sam@umail.test", "pw");
        server.addUser("tom@umail.test", "pw");
        server.greenMail.getUserManager().getUser("rita@umail.test").deliver(GreenMailUtil.newMimeMessage(
                "From: tom@umail.test\r\nTo: rita@umail.test\r\nSubject: Site survey\r\nMIME-Version: 1.0\r\n"
                        + "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nSee the files.\r\n"
                        + "--b\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=survey.txt\r\n\r\nnorth wing\r\n"
                        + "--b\r\nContent-Type: text/csv\r\nContent-Disposition: attachment; filename=rooms.csv\r\n\r\n101,102\r\n--b--\r\n"));
        MailManager manager = MailManager.getInstance(app);
        MailFolder inbox = inbox(account);
        manager.setCurrentFolder(inbox);
        manager.setCurrentMail(sync(account, inbox).get(0));
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class,
                new Intent(app, MailDetailActivity.class).putExtra("isJoin", true)).setup().get();
        ViewGroup attachments = detail.findViewById(R.id.attachment_container_ll);
        await(() -> attachments.getChildCount() == 2);

        // the reply marks the mail answered, which stores it again
        detail.findViewById(R.id.reply_tv).performClick();
        Robolectric.buildActivity(MailComposeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get()
                .findViewById(R.id.send_tv).performClick();
        await(() -> server.folder("rita@umail.test", "INBOX").getMessages().get(0).isSet(Flags.Flag.ANSWERED));

        detail.findViewById(R.id.forward_tv).performClick();
        MailComposeActivity forward = Robolectric.buildActivity(MailComposeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) forward.findViewById(R.id.to_recipient_et)).setText("sam@umail.test");
        forward.findViewById(R.id.send_tv).performClick();
        await(() -> server.folder("sam@umail.test", "INBOX").getMessageCount() == 1);
        String sent = GreenMailUtil.getWholeMessage(server.folder("sam@umail.test", "INBOX").getMessages().get(0).getMimeMessage());
        assertTrue(sent, sent.contains("survey.txt") && sent.contains("north wing"));
        assertTrue(sent, sent.contains("rooms.csv") && sent.contains("101,102"));
    }

    /** Hosts the mail list as the main screen does. */
    public static class Host extends AppCompatActivity implements DeleteEmail {
        @Override public void startDelete() { }
        @Override public void finishDelete() { }
    }

    private MailFolder inbox(MailAccount account) throws Exception {
        for (MailFolder folder : MailScreensTest.<List<MailFolder>>wait(callback -> MailManager.getInstance(app).loadFolders(account, true, callback))) {
            if (folder.getType() == MailFolder.Type.INBOX) return folder;
        }
        throw new AssertionError("no INBOX");
    }

    private List<Mail> sync(MailAccount account, MailFolder folder) throws Exception {
        return MailScreensTest.<List<Mail>>wait(callback -> MailManager.getInstance(app).loadMails(account, folder, 20, callback));
    }

    private interface Call<T> {
        void start(MailUpdateCallback<T> callback);
    }

    private static <T> T wait(Call<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        call.start(new MailUpdateCallback<T>() {
            @Override public void onRefresh(T data) { }
            @Override public void onUpdate(int progress) { }
            @Override public void onSuccess(T data) { result.set(data); }
            @Override public void onFailure(String code, String message) { error.set(code + " " + message); }
        });
        await(() -> result.get() != null || error.get() != null);
        assertEquals(null, error.get());
        return result.get();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
