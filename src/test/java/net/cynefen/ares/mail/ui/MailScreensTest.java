/*
 * Drives the mail app's compose, list, detail, contact and recall screens under Robolectric
 * against one in-process mail server, and checks what each screen sends to that server or shows
 * from it. Each test signs a fresh server user in as the default and current account through
 * signIn, then builds activities and clicks their views. The list fragment is hosted in the bare
 * Host activity. Background work is waited on with await, which drains the main looper and polls a
 * condition every 20 ms. Callback-style manager calls become plain return values through wait.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.net.eyou.contactdata.ui.activity.CreateOrEditContactActivity;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.http.mailwithdraw.MailUrls;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.activity.MailRecallActivity;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ares.mail.util.DeleteEmail;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Flags;
import mail.MailServer;
import vendor.VendorServer;

/** The mail screens' jobs against the in-process IMAP/SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class MailScreensTest {
    /**
     * Created once before the first test and closed after the last one, so users and mail added by
     * one test stay on it; that is why every test signs in with addresses of its own.
     */
    private static MailServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ContactInfoActivity> contactPage;

    @BeforeClass
    public static void startServer() {
        server = new MailServer();
    }

    @After
    public void closeContactPage() {
        if (contactPage != null) contactPage.pause().stop().destroy();   // its mail search, answered late, then goes nowhere
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** A server user signed in as the app's default account and current mail account. */
    private MailAccount signIn(String email) throws Exception {
        // "pw" matches the password that signIn gives the server user.
        return signIn(email, account -> account.setPassword("pw"));
    }

    /**
     * The credentials hook runs after the Account is created but before its server config is set
     * and before it is added, so a caller can put a password, token or other login state on it.
     * The config is the app's default mail config for the server's domain. After adding, the
     * account is looked up again by email and made default. The mail account the manager derives
     * from it becomes current, and the screens built afterwards act on that account.
     */
    private MailAccount signIn(String email, Consumer<Account> credentials) throws Exception {
        server.addUser(email, "pw");
        Account account = new Account(app, email);
        credentials.accept(account);
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN)));
        AccountManager accounts = AccountManager.getInstance(app);
        accounts.addAccount(account);
        accounts.setDefaultAccount(accounts.getAccountByEmail(email));
        MailManager manager = MailManager.getInstance(app);
        MailAccount mailAccount = manager.getAccount(accounts.getDefaultAccount());
        manager.setCurrentAccount(mailAccount);
        return mailAccount;
    }

    /**
     * Polls up to 500 rounds, roughly ten seconds of sleeping. Each round runs the main looper's
     * queued tasks, so callbacks posted there can finish and update views. The condition is
     * evaluated once more after the loop, so one that turns true on the last round still passes;
     * otherwise the test fails with "timed out".
     */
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
        // The mailto URI carries the recipient and a subject query, as another app's send intent
        // would, and setClass routes it straight to the compose screen.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:lee@umail.test?subject=Agenda"))
                .setClass(app, MailComposeActivity.class);
        MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, intent).setup().get();
        // The subject is prefilled from the URI's query part.
        assertEquals("Agenda", ((EditText) compose.findViewById(R.id.subject_et)).getText().toString());
        ((EditText) compose.findViewById(R.id.content_et)).setText("Items for Monday");
        compose.findViewById(R.id.send_tv).performClick();
        // Sending happens in the background, so the test waits until the recipient's server inbox
        // holds exactly one message before reading it.
        await(() -> server.folder("lee@umail.test", "INBOX").getMessageCount() == 1);
        assertEquals("Agenda", server.folder("lee@umail.test", "INBOX").getMessages().get(0).getMimeMessage().getSubject());
    }

    @Test
    public void sendToSelfIsABlindCopy() throws Exception {
        // With bcc-self on, the sender's own inbox must receive a copy as well.
        signIn("kai@umail.test").setBccSelf(true);
        server.addUser("lou@umail.test", "pw");
        MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:lou@umail.test?subject=Rota")).setClass(app, MailComposeActivity.class)).setup().get();
        compose.findViewById(R.id.send_tv).performClick();
        await(() -> server.folder("lou@umail.test", "INBOX").getMessageCount() == 1
                && server.folder("kai@umail.test", "INBOX").getMessageCount() == 1);
        // The recipient's copy has no Cc header, so the sender was not added as a visible copy
        // recipient.
        assertEquals(null, server.folder("lou@umail.test", "INBOX").getMessages().get(0).getMimeMessage().getHeader("Cc"));
    }

    @Test
    public void mailListShowsTheSyncedInbox() throws Exception {
        signIn("max@umail.test");
        server.deliver("max@umail.test", "ned@umail.test", "Budget", "Numbers inside.", null, null);
        // The list fragment shows the current folder, so that folder has to be set before the
        // fragment is added.
        MailManager.getInstance(app).setCurrentFolder(inbox(MailManager.getInstance(app).getCurrentAccount()));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the lookup that
        // follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MailListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_mail_list);
        // the stored list shows first, then the synced one
        await(() -> {
            // Each round measures and lays out the list at 1000 by 2000 pixels so RecyclerView
            // attaches rows for its current data; texts only sees attached child views.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            return texts(list).contains("Budget");
        });
    }

    @Test
    public void mailMovedIntoTheShownEmptyFolderShowsThere() throws Exception {
        MailAccount account = signIn("hal@umail.test");
        server.deliver("hal@umail.test", "ivy@umail.test", "Old notes", "Done.", null, null);
        MailManager manager = MailManager.getInstance(app);
        MailFolder inbox = inbox(account);
        // Syncing the inbox first makes the delivered mail exist locally so it can be moved; it is
        // the only mail there, hence index 0.
        Mail notes = sync(account, inbox).get(0);
        MailFolder trash = folder(account, MailFolder.Type.TRASH);
        // Trash is the shown folder and is still empty when the list opens.
        manager.setCurrentFolder(trash);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MailListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_mail_list);
        // The move comes after the fragment is attached, so the row can only appear if the shown
        // list reacts to the move rather than to its first load.
        manager.moveMails(account, inbox, List.of(notes), trash, null);
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            return texts(list).contains("Old notes");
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
        // The mail is chosen by subject, not by position.
        for (Mail mail : sync(account, inbox)) {
            if ("Minutes".equals(mail.getSubject())) minutes = mail;
        }
        // The detail screen displays whatever the manager holds as the current mail.
        manager.setCurrentMail(minutes);
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class,
                new Intent(app, MailDetailActivity.class).putExtra("isJoin", true)).setup().get();
        ViewGroup attachments = detail.findViewById(R.id.attachment_container_ll);
        // Attachment rows are added once the mail is loaded; exactly one is expected.
        await(() -> attachments.getChildCount() == 1);
        assertTrue(texts(attachments).contains("minutes.txt"));
        WebView body = detail.findViewById(R.id.content_wv);
        // The body is put into the WebView with loadDataWithBaseURL, whose last call the shadow
        // records.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Minutes of the meeting."));
    }

    /** The contact page on a phone-sized screen (the default one is too short for it). */
    @Test
    @Config(qualifiers = "h800dp")
    public void senderAvatarOpensTheContactWithTheMailsExchanged() throws Exception {
        // wyn sends two mails and xan sends one, so the contact's mail tab must list exactly the
        // two from wyn.
        MailAccount account = signIn("uma@umail.test");
        server.deliver("uma@umail.test", "wyn@umail.test", "Plan", "First draft.", null, null);
        server.deliver("uma@umail.test", "wyn@umail.test", "Plan v2", "Second draft.", null, null);
        server.deliver("uma@umail.test", "xan@umail.test", "Other", "Not from wyn.", null, null);
        ContactInfoActivity info = contactPageFromAvatar(account, "Plan v2", "wyn@umail.test");
        TextView name = info.findViewById(com.net.eyou.contactdata.R.id.textview_name);
        await(() -> name.getText().toString().equals("wyn"));   // a sender without a display name is named by the address's local part
        // Opening the mails tab loads the mails exchanged with this contact.
        info.findViewById(com.net.eyou.contactdata.R.id.tab_mails_tv).performClick();
        RecyclerView mails = info.findViewById(R.id.contact_mail_rv);
        await(() -> texts(mails).containsAll(List.of("Plan", "Plan v2")));
        // Two attached rows means xan's mail was left out.
        assertEquals(2, mails.getChildCount());
        // Tapping a row must start the detail screen and make that row's mail current. Row lookup
        // needs an exact text match, so "Plan" does not pick the "Plan v2" row.
        row(mails, "Plan").findViewById(R.id.swipe_wrapper).performClick();
        assertEquals(MailDetailActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Plan", MailManager.getInstance(app).getCurrentMail().getSubject());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void editedContactNameIsKeptAsTypedAndShown() throws Exception {
        MailAccount account = signIn("vic@umail.test");
        // This sender has a display name, "Zed", unlike the one in the previous test.
        server.deliver("vic@umail.test", "Zed <zed@umail.test>", "Hello", "Hi.", null, null);
        ContactInfoActivity info = contactPageFromAvatar(account, "Hello", "zed@umail.test");
        TextView name = info.findViewById(com.net.eyou.contactdata.R.id.textview_name);
        await(() -> name.getText().toString().equals("Zed"));
        View editButton = info.findViewById(com.net.eyou.contactdata.R.id.go_edit_tv);
        // A positive height shows the button was laid out inside the taller screen set by the
        // qualifier.
        assertTrue(editButton.getHeight() > 0);
        editButton.performClick();
        // The intent the contact page started is replayed to build the edit screen.
        CreateOrEditContactActivity edit = Robolectric.buildActivity(CreateOrEditContactActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        EditText nameBox = edit.findViewById(com.net.eyou.contactdata.R.id.edittext_set_name);
        assertEquals("Zed", nameBox.getText().toString());
        nameBox.setText("Zed Zhou");
        edit.findViewById(com.net.eyou.contactdata.R.id.action_tv).performClick();
        // Saving finishes the edit screen; the still-open contact page must then show the new
        // name.
        await(edit::isFinishing);
        await(() -> name.getText().toString().equals("Zed Zhou"));
        // The stored contact is looked up by the contact's address together with the owning
        // account's address.
        assertEquals("Zed Zhou", BaseContactManager.getInstance().getContact("zed@umail.test", "vic@umail.test").getDisplayName());
    }

    /** Taps the sender avatar on the inbox list's row of that mail and opens the page it starts. */
    private ContactInfoActivity contactPageFromAvatar(MailAccount account, String subject, String sender) throws Exception {
        MailManager.getInstance(app).setCurrentFolder(inbox(account));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MailListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_mail_list);
        // The row has to be listed before its avatar can be tapped.
        await(() -> texts(list).contains(subject));
        // the synced mails' senders are stored as contacts in the background; the page shows the stored one
        await(() -> BaseContactManager.getInstance().getContact(sender, account.getEmail()) != null);
        // The row is found by its exact subject text, and its avatar view is clicked.
        row(list, subject).findViewById(R.id.image_mail_item_avatar).performClick();
        // The controller goes into the field so the page is paused, stopped and destroyed after
        // the test.
        contactPage = Robolectric.buildActivity(ContactInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return contactPage.get();
    }

    /**
     * Scans attached children only and returns the first one holding a text equal to the subject;
     * no such row fails the test.
     */
    private static View row(RecyclerView list, String subject) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subject)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + subject);
    }

    @Test
    public void recallTakesTheSentMailBackFromTheChosenRecipient() throws Exception {
        // The recall service lives at the serverUrl of the domain's default config, and the vendor
        // server listens on that URL's port.
        String serverUrl = MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl;
        try (VendorServer vendor = new VendorServer(URI.create(serverUrl).getPort(), server)) {
            // signed in at the IAM page, stored as LoginActivity stores it; the user has the recall module
            vendor.addUser("ray@umail.test", "Ray", true);
            // The sign-in reply is JSON; its access_token and devicekey fields become the
            // account's login state.
            JSONObject session = JSON.parseObject(vendor.signIn("ray@umail.test"));
            MailAccount account = signIn("ray@umail.test", a -> {
                a.setToken(session.getString("access_token"));
                a.setmServerUrl(serverUrl);
                a.setIsHavemfa(true);
                a.setHas_mailrecall(true);
                Secret.getInstance().setCNPCSecret("ray@umail.test", session.getString("devicekey"));
            });
            MailUrls.setBaseUrl(serverUrl);   // as MainActivity does
            server.addUser("sam@umail.test", "pw");
            server.addUser("tia@umail.test", "pw");
            // Both recipients are given in one mailto, separated by a comma.
            MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:sam@umail.test,tia@umail.test?subject=Offer")).setClass(app, MailComposeActivity.class)).setup().get();
            compose.findViewById(R.id.send_tv).performClick();
            await(() -> server.folder("sam@umail.test", "INBOX").getMessageCount() == 1
                    && server.folder("tia@umail.test", "INBOX").getMessageCount() == 1);

            // Sent opens (its sync uploads the copy); the row's recall action opens the recall screen
            MailManager.getInstance(app).setCurrentFolder(folder(account, MailFolder.Type.SENT));
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MailListFragment()).commitNow();
            RecyclerView list = host.findViewById(R.id.recycler_mail_list);
            // Holds the intent captured inside the lambda, since the lambda cannot assign a local
            // variable.
            AtomicReference<Intent> started = new AtomicReference<>();
            await(() -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 2000);
                // The recall action is clicked only once the server's Sent folder holds the
                // uploaded copy. getNextStartedActivity hands out each started intent once, so it
                // is stored every round; it stays null until the click starts the recall screen.
                View recall = list.findViewById(R.id.swipe_right_menu_4_rl);
                if (recall != null && server.folder("ray@umail.test", "Sent").getMessageCount() == 1) recall.performClick();
                started.set(shadowOf(host).getNextStartedActivity());
                return started.get() != null;
            });
            MailRecallActivity recall = Robolectric.buildActivity(MailRecallActivity.class, started.get()).setup().get();
            ListView rows = recall.findViewById(R.id.lst_mailrecall_to);
            // The adapter is set only after the recipients' states are loaded.
            await(() -> rows.getAdapter() != null);
            // Before any recall, both recipients show the same initial status text.
            assertEquals("撤回", statuses(rows).get("sam@umail.test"));
            assertEquals("撤回", statuses(rows).get("tia@umail.test"));

            // recall from sam only
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (texts(row).contains("sam@umail.test")) row.findViewById(R.id.tv_mailrecall_itemstatus).performClick();
            }
            // Once sam's status changes to the success text, sam's server copy must be gone while
            // tia's stays untouched.
            await(() -> "撤回成功".equals(statuses(rows).get("sam@umail.test")));
            assertEquals(0, server.folder("sam@umail.test", "INBOX").getMessageCount());
            assertEquals(1, server.folder("tia@umail.test", "INBOX").getMessageCount());
            assertEquals("撤回", statuses(rows).get("tia@umail.test"));

            // asked again, sam's copy is already recalled
            ListView again = Robolectric.buildActivity(MailRecallActivity.class, started.get()).setup().get().findViewById(R.id.lst_mailrecall_to);
            await(() -> again.getAdapter() != null);
            assertEquals("撤回成功", statuses(again).get("sam@umail.test"));
            assertEquals("撤回", statuses(again).get("tia@umail.test"));
        }
    }

    /** address -> status text of each row of the recall screen */
    private static Map<String, String> statuses(ListView rows) {
        // Builds every adapter row fresh through getView, so items never laid out still count. If
        // two rows showed the same address, the later one's status would win.
        Map<String, String> statuses = new HashMap<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            statuses.put(((TextView) row.findViewById(R.id.tv_mailrecall_itemaddress)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tv_mailrecall_itemstatus)).getText().toString());
        }
        return statuses;
    }

    @Test
    public void forwardAfterReplySendsBothAttachments() throws Exception {
        MailAccount account = signIn("rita@umail.test");
        server.addUser("ned@umail.test", "pw");
        server.addUser("tom@umail.test", "pw");
        // A raw multipart MIME message with a text body and two attachments is put straight into
        // the user's mailbox, bypassing SMTP.
        server.greenMail.getUserManager().getUser("rita@umail.test").deliver(GreenMailUtil.newMimeMessage(
                "From: tom@umail.test\r\nTo: rita@umail.test\r\nSubject: Site survey\r\nMIME-Version: 1.0\r\n"
                        + "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nSee the files.\r\n"
                        + "--b\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=survey.txt\r\n\r\nnorth wing\r\n"
                        + "--b\r\nContent-Type: text/csv\r\nContent-Disposition: attachment; filename=rooms.csv\r\n\r\n101,102\r\n--b--\r\n"));
        MailManager manager = MailManager.getInstance(app);
        MailFolder inbox = inbox(account);
        manager.setCurrentFolder(inbox);
        // Only one mail is in the inbox, so index 0 is it.
        manager.setCurrentMail(sync(account, inbox).get(0));
        MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class,
                new Intent(app, MailDetailActivity.class).putExtra("isJoin", true)).setup().get();
        ViewGroup attachments = detail.findViewById(R.id.attachment_container_ll);
        // Both attachments must be listed before the reply and forward start.
        await(() -> attachments.getChildCount() == 2);

        // the reply marks the mail answered, which stores it again
        detail.findViewById(R.id.reply_tv).performClick();
        // The reply compose screen is built from the intent the detail started and sent unchanged.
        Robolectric.buildActivity(MailComposeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get()
                .findViewById(R.id.send_tv).performClick();
        // The ANSWERED flag on the server copy shows the reply's re-store of the mail completed.
        await(() -> server.folder("rita@umail.test", "INBOX").getMessages().get(0).isSet(Flags.Flag.ANSWERED));

        // The forward comes from the same detail screen after that re-store, and both attachments
        // must still go out with it.
        detail.findViewById(R.id.forward_tv).performClick();
        MailComposeActivity forward = Robolectric.buildActivity(MailComposeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) forward.findViewById(R.id.to_recipient_et)).setText("ned@umail.test");
        forward.findViewById(R.id.send_tv).performClick();
        await(() -> server.folder("ned@umail.test", "INBOX").getMessageCount() == 1);
        // The whole raw message is read, so the attachment names and contents can be searched in
        // it.
        String sent = GreenMailUtil.getWholeMessage(server.folder("ned@umail.test", "INBOX").getMessages().get(0).getMimeMessage());
        assertTrue(sent, sent.contains("survey.txt") && sent.contains("north wing"));
        assertTrue(sent, sent.contains("rooms.csv") && sent.contains("101,102"));
    }

    /** Hosts the mail list as the main screen does. */
    public static class Host extends AppCompatActivity implements DeleteEmail {
        @Override public void startDelete() { }
        @Override public void finishDelete() { }
    }

    private MailFolder inbox(MailAccount account) throws Exception {
        return folder(account, MailFolder.Type.INBOX);
    }

    /**
     * Waits for the loaded folder list and returns the first folder of the wanted type; a missing
     * type fails the test.
     */
    private MailFolder folder(MailAccount account, MailFolder.Type type) throws Exception {
        for (MailFolder folder : MailScreensTest.<List<MailFolder>>wait(callback -> MailManager.getInstance(app).loadFolders(account, true, callback))) {
            if (folder.getType() == type) return folder;
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Waits for the folder's mail list as loaded from the server.
     */
    private List<Mail> sync(MailAccount account, MailFolder folder) throws Exception {
        return MailScreensTest.<List<Mail>>wait(callback -> MailManager.getInstance(app).loadMails(account, folder, 20, callback));
    }

    /**
     * Lets wait start any manager call that reports through a MailUpdateCallback.
     */
    private interface Call<T> {
        void start(MailUpdateCallback<T> callback);
    }

    /**
     * Progress and refresh calls are ignored; only onSuccess or onFailure ends the wait. A failure
     * fails the test with its code and message. A success with null data is never seen as done, so
     * it runs into the timeout.
     */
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

    /**
     * Depth-first, in child order: TextViews contribute their text, ViewGroups contribute their
     * children's texts, and any other view contributes nothing.
     */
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
