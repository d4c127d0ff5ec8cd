/*
 * Runs MailManager's asynchronous jobs against an in-process IMAP/SMTP server shared by all tests,
 * with each test creating its own user so mailboxes do not mix. Helpers turn callback-driven jobs
 * into blocking calls. Wait counts a latch down on success or failure, and its get fails on
 * timeout or error. Progress forwards to a Wait, and Login records whether login succeeded. Every
 * new user starts with two sample mails, so folder and sync results begin from a known state.
 * Changes that must reach the server are polled with eventually, since the callbacks can finish
 * first.
 */
package net.cynefen.ares.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fsck.k9.mail.K9MailLib;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import mail.MailServer;

/** The mail jobs as the screens call them, against the in-process IMAP/SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class MailManagerTest {
    /**
     * Started once for the whole class and shared, which is why every test uses a different
     * address.
     */
    private static MailServer server;

    private Application app;
    private MailManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MailServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = MailManager.getInstance(app);
    }

    @Test
    public void logInWithRightAndWrongPassword() throws Exception {
        // The same user logs in twice, first with the right password and then the wrong one, so
        // the failure cannot come from an unknown address.
        server.addUser("dora@umail.test", "right");

        Login ok = login(account("dora@umail.test", "right"));
        assertTrue(ok.success);

        Login bad = login(account("dora@umail.test", "wrong"));
        assertFalse(bad.success);
        // After a failed login the manager keeps a user-facing tip, here the authentication
        // message from resources.
        assertEquals(app.getString(R.string.mc_error_login_auth), manager.getCurrentLoginMainTip());
    }

    @Test
    public void folderListAndListSyncFollowTheServer() throws Exception {
        MailAccount account = user("erin@umail.test");
        List<net.cynefen.ares.mail.model.MailFolder> folders = folders(account);
        List<String> paths = new ArrayList<>();
        for (net.cynefen.ares.mail.model.MailFolder folder : folders) {
            paths.add(folder.getType() + ":" + folder.getPath() + ":" + folder.getId());
        }
        // Folders come back in this fixed order with ids counting from 1, each type paired with
        // its path, so any change in folder order, naming or numbering shows here.
        assertEquals("[INBOX:INBOX:1, OUTBOX:待发送:2, SENT:Sent:3, DRAFT:Drafts:4, TRASH:Trash:5, SPAM:Junk:6]",
                paths.toString());

        net.cynefen.ares.mail.model.MailFolder inbox = folder(folders, net.cynefen.ares.mail.model.MailFolder.Type.INBOX);
        // A new user starts with exactly the two sample mails delivered by user().
        assertEquals(2, sync(account, inbox).size());

        server.deliver("erin@umail.test", "frank@umail.test", "Lunch", "At noon?", null, null);
        MailFolder serverInbox = server.folder("erin@umail.test", "INBOX");
        StoredMessage welcome = serverInbox.getMessages().get(0);
        // Flagging DELETED and expunging removes the first sample mail on the server side only, so
        // the next sync must drop it from the app's list.
        serverInbox.setFlags(new Flags(Flags.Flag.DELETED), true, welcome.getUid(), null, false);
        serverInbox.expunge();

        List<Mail> mails = sync(account, inbox);
        assertNotNull(find(mails, "Lunch"));
        assertNull(find(mails, "Welcome"));
        // One mail arrived and one went, so the count stays at two while the contents change.
        assertEquals(2, mails.size());
    }

    @Test
    public void readsBodyAndAttachmentSetsFlagsSearchesMovesAndDeletes() throws Exception {
        MailAccount account = user("gina@umail.test");
        List<net.cynefen.ares.mail.model.MailFolder> folders = folders(account);
        net.cynefen.ares.mail.model.MailFolder inbox = folder(folders, net.cynefen.ares.mail.model.MailFolder.Type.INBOX);
        List<Mail> mails = sync(account, inbox);
        MailFolder serverInbox = server.folder("gina@umail.test", "INBOX");

        // body and attachment list, then the attachment itself
        Wait<Mail> detail = new Wait<>();
        // The mail taken from the synced list is loaded again through loadMail, and the plain text
        // and attachment list of the result are checked below.
        manager.loadMail(account, inbox, find(mails, "Quarterly report"), false, detail);
        Mail report = detail.get();
        assertTrue(report.getPlain().contains("The report is attached."));
        assertEquals(1, report.getAttachments().size());
        MailAttachment attachment = report.getAttachments().get(0);
        assertEquals("report.txt", attachment.getName());
        Progress<MailAttachment> download = new Progress<>();
        // The attachment is written to a file whose path is set on the returned attachment, and
        // its bytes must match the text user() delivered.
        manager.loadAttachment(account, inbox, report, attachment, download);
        File file = new File(download.get().getPath());
        assertEquals("revenue up 5%", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // read and star reach the server after the local change
        Wait<Void> read = new Wait<>();
        // Clearing UNREAD in the app must show up as SEEN on the server, and setting FLAGGED as
        // the server's FLAGGED.
        manager.setMailsFlag(account, inbox, Collections.singletonList(report), Mail.Flag.UNREAD, false, read);
        read.get();
        Wait<Void> star = new Wait<>();
        manager.setMailsFlag(account, inbox, Collections.singletonList(report), Mail.Flag.FLAGGED, true, star);
        star.get();
        // The server message is looked up by the UID the app kept, so local and server UIDs must
        // agree.
        StoredMessage stored = serverInbox.getMessage(report.getUid());
        // The callbacks can finish before the server holds the change, so the flags are polled
        // rather than checked once.
        eventually(() -> stored.isSet(Flags.Flag.SEEN) && stored.isSet(Flags.Flag.FLAGGED));

        // search on the server and in the stored mails
        Wait<List<Mail>> remote = new Wait<>();
        // The lowercase "quarterly" must still find "Quarterly report", and the single hit must
        // carry the same UID as the listed mail.
        manager.searchMails(account, inbox, Mail.SearchRange.SUBJECT, "quarterly", true, remote);
        List<Mail> found = remote.get();
        assertEquals(1, found.size());
        assertEquals(report.getUid(), found.get(0).getUid());
        Wait<List<Mail>> local = new Wait<>();
        // "Welcome to" appears only in the Welcome mail's body, so the FULLTEXT range must search
        // bodies and not just subjects.
        manager.searchMails(account, inbox, Mail.SearchRange.FULLTEXT, "Welcome to", false, local);
        assertEquals("Welcome", local.get().get(0).getSubject());

        // move to Junk, delete (to Trash)
        Wait<Void> move = new Wait<>();
        // The SPAM-type folder is the server's Junk, which is where the moved mail is counted
        // below.
        manager.moveMails(account, inbox, Collections.singletonList(find(mails, "Welcome")),
                folder(folders, net.cynefen.ares.mail.model.MailFolder.Type.SPAM), move);
        move.get();
        Wait<Void> delete = new Wait<>();
        manager.deleteMails(account, inbox, Collections.singletonList(report), false, delete);
        delete.get();
        // Both mails must leave the server inbox, one into Junk and one into Trash, each checked
        // by count.
        eventually(() -> serverInbox.getMessageCount() == 0
                && server.folder("gina@umail.test", "Junk").getMessageCount() == 1
                && server.folder("gina@umail.test", "Trash").getMessageCount() == 1);
        // The stored list, read through the overload without a callback, must be empty, so the
        // moves also update the app's stored mails.
        assertEquals(0, manager.loadMails(account, inbox, 20).size());

        // clearing the cache drops the stored folders and mails and the downloaded file: the next
        // folder load finds nothing stored and goes to the server
        manager.clean(account, false);
        assertFalse(file.exists());
        Wait<List<net.cynefen.ares.mail.model.MailFolder>> cached = new Wait<>();
        manager.loadFolders(account, false, cached);
        cached.get();
        // refreshed keeps only non-null refreshes, so its first entry is the stored folder list
        // the load reported, here empty.
        assertTrue(cached.refreshed.get(0).isEmpty());
    }

    @Test
    public void starringAServerDraftAlongWithALocalOneReachesTheServer() throws Exception {
        MailAccount account = user("liam@umail.test");
        net.cynefen.ares.mail.model.MailFolder drafts = folder(folders(account), net.cynefen.ares.mail.model.MailFolder.Type.DRAFT);
        MimeMessage draft = new MimeMessage(Session.getInstance(new Properties()));
        draft.setFrom("liam@umail.test");
        draft.setSubject("Plan");
        draft.setText("To do.");
        draft.saveChanges();
        MailFolder serverDrafts = server.folder("liam@umail.test", "Drafts");
        // The draft is placed straight into the server's Drafts, so the app learns of it only
        // through the sync.
        serverDrafts.appendMessage(draft, new Flags(), new Date());
        Mail serverDraft = find(sync(account, drafts), "Plan");
        // The draft created with -1 and saved here is the local one of the pair, giving the batch
        // one mail the server holds and one it was not given.
        Mail localDraft = manager.createMail(-1, account, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                "Idea", "Later.", null, null, null, null);
        manager.saveMail(account, drafts, localDraft);

        Wait<Void> star = new Wait<>();
        // Both drafts are starred in a single call, and the one the server holds must still get
        // FLAGGED alongside the local one.
        manager.setMailsFlag(account, drafts, Arrays.asList(serverDraft, localDraft), Mail.Flag.FLAGGED, true, star);
        star.get();
        StoredMessage stored = serverDrafts.getMessage(serverDraft.getUid());
        eventually(() -> stored.isSet(Flags.Flag.FLAGGED));
    }

    @Test
    public void emlOfMailWithSlashInSubjectIsSaved() throws Exception {
        MailAccount account = user("kate@umail.test");
        // The subject with a slash is the case under test, and the check below only asks for one
        // .eml file in the mail's directory.
        server.deliver("kate@umail.test", "bob@umail.test", "Q1/Q2 plan", "Plan attached.", null, null);
        net.cynefen.ares.mail.model.MailFolder inbox = folder(folders(account), net.cynefen.ares.mail.model.MailFolder.Type.INBOX);
        Mail plan = find(sync(account, inbox), "Q1/Q2 plan");

        Wait<Void> eml = new Wait<>();
        manager.loadEml(account, inbox, plan, eml);
        eml.get();
        // The eml lands in a directory named after the mail's UID under the eml root, and exactly
        // one file ending in .eml must be there.
        File[] files = new File(K9MailLib.getEmlDir(), Long.toString(plan.getUid())).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".eml"));
    }

    @Test
    public void sendsWithAttachmentToRecipientAndSent() throws Exception {
        MailAccount account = user("hana@umail.test");
        server.addUser("ivan@umail.test", "ivan");
        List<net.cynefen.ares.mail.model.MailFolder> folders = folders(account);
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "see you\n".getBytes(StandardCharsets.UTF_8));

        List<MailAddress> to = new ArrayList<>();
        to.add(new MailAddressBean("Ivan", "ivan@umail.test"));
        Mail mail = manager.createMail(-1, account, to, new ArrayList<>(), new ArrayList<>(), "Notes",
                "Notes attached.", "<p>Notes attached.</p>", Collections.singletonList(notes), null, null);
        mail.setMailchatId(UUID.randomUUID().toString());
        manager.saveMail(account, manager.getDefaultFolder(account, net.cynefen.ares.mail.model.MailFolder.Type.OUTBOX), mail);
        Progress<Void> send = new Progress<>();
        manager.sendMail(Mail.Type.NORMAL, account, mail, null, 1, send);
        send.get();

        // Delivery to the recipient is polled because the send callback can return before the
        // server files the mail.
        eventually(() -> server.folder("ivan@umail.test", "INBOX").getMessageCount() == 1);
        MimeMessage received = server.folder("ivan@umail.test", "INBOX").getMessages().get(0).getMimeMessage();
        assertEquals("Notes", received.getSubject());
        // The raw MIME text must name the attachment, which shows it was sent without walking the
        // parts.
        assertTrue(new String(received.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("notes.txt"));
        // readers show the last alternative they support: the HTML one
        MimeMultipart alternative = (MimeMultipart) ((MimeMultipart) received.getContent()).getBodyPart(0).getContent();
        assertTrue(alternative.getBodyPart(alternative.getCount() - 1).isMimeType("text/html"));

        // the Sent list holds the mail and uploads it to the server's Sent
        List<Mail> sent = sync(account, folder(folders, net.cynefen.ares.mail.model.MailFolder.Type.SENT));
        assertNotNull(find(sent, "Notes"));
        eventually(() -> server.folder("hana@umail.test", "Sent").getMessageCount() == 1);
    }

    /**
     * Builds an unsaved Account that uses the default configuration the config manager gives for
     * the test server's domain.
     */
    private Account account(String email, String password) {
        Account account = new Account(app, email);
        account.setPassword(password);
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN)));
        return account;
    }

    /** A server user with the two sample mails, as the app's MailAccount. */
    private MailAccount user(String email) throws Exception {
        // Each user gets password pw. The second sample mail carries report.txt with the text that
        // the attachment test reads back.
        server.addUser(email, "pw");
        server.deliver(email, "bob@umail.test", "Welcome", "Welcome to Umail.", null, null);
        server.deliver(email, "carol@umail.test", "Quarterly report", "The report is attached.", "report.txt", "revenue up 5%");
        // getAccount turns the framework Account into the MailAccount that the manager's jobs
        // take.
        return manager.getAccount(account(email, "pw"));
    }

    private List<net.cynefen.ares.mail.model.MailFolder> folders(MailAccount account) throws Exception {
        Wait<List<net.cynefen.ares.mail.model.MailFolder>> folders = new Wait<>();
        manager.loadFolders(account, true, folders);
        // Returns the list passed to onSuccess; any refreshes before it stay in refreshed and are
        // not returned.
        return folders.get();
    }

    private List<Mail> sync(MailAccount account, net.cynefen.ares.mail.model.MailFolder folder) throws Exception {
        Wait<List<Mail>> mails = new Wait<>();
        // 20 is passed as the count, and every test mailbox holds fewer mails than that.
        manager.loadMails(account, folder, 20, mails);
        return mails.get();
    }

    private static net.cynefen.ares.mail.model.MailFolder folder(List<net.cynefen.ares.mail.model.MailFolder> folders,
                                                                 net.cynefen.ares.mail.model.MailFolder.Type type) {
        for (net.cynefen.ares.mail.model.MailFolder folder : folders) {
            // Returns the first folder of the type; a missing type fails the test at once instead
            // of returning null.
            if (folder.getType() == type) return folder;
        }
        throw new AssertionError("no " + type);
    }

    private static Mail find(List<Mail> mails, String subject) {
        for (Mail mail : mails) {
            if (subject.equals(mail.getSubject())) return mail;
        }
        // Returns null when no subject matches, which lets assertNull check that a mail is gone.
        return null;
    }

    private static void eventually(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for up to 15 seconds. A false result after the deadline fails the
        // test, and a true result ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private Login login(Account account) throws InterruptedException {
        Login login = new Login();
        manager.login(account, login);
        // Both outcomes count the latch down, so the wait also ends on failure, and 30 seconds
        // bounds a login that never answers.
        assertTrue(login.done.await(30, TimeUnit.SECONDS));
        return login;
    }

    private static class Login implements MailManager.LoginProcessController {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the callback thread and read after await; the latch's count-down makes the
         * write visible to the waiting thread.
         */
        boolean success;

        @Override
        public void onLoginSuccess(MailAccount mailAccount) {
            success = true;
            done.countDown();
        }

        @Override
        public void onLoginFail(MailAccount mailAccount, String errorCode, String errorMessage) {
            done.countDown();
        }

        /**
         * Left empty because nothing in these tests reacts to the settings being handed back.
         */
        @Override
        public void setImapSmtpSetting(MailAccount mailAccount) {
        }
    }

    private static class Wait<T> implements MailUpdateCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final List<T> refreshed = new ArrayList<>();
        T result;
        String error;

        @Override
        public void onRefresh(T result) {
            // Null refreshes are skipped and the rest are kept in arrival order, so the first
            // entry is the earliest non-null refresh.
            if (result != null) refreshed.add(result);
        }

        @Override
        public void onUpdate(int progress) {
        }

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onFailure(String errorCode, String errorMessage) {
            error = errorCode + " " + errorMessage;
            done.countDown();
        }

        /**
         * Fails the test on timeout, or on any reported error with the error text as the message.
         * Otherwise it returns the success value, which is null for Void jobs.
         */
        T get() throws InterruptedException {
            assertTrue("timed out", done.await(30, TimeUnit.SECONDS));
            assertNull(error, error);
            return result;
        }
    }

    /**
     * Jobs that report through MailProgressCallback go through this adapter, which hands their
     * outcome to a Wait so that get behaves the same for both callback types.
     */
    private static class Progress<T> extends MailProgressCallback<T> {
        final Wait<T> wait = new Wait<>();

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess(T result) {
            wait.onSuccess(result);
        }

        @Override
        public void onFailure(String errorCode, String errorMessage) {
            wait.onFailure(errorCode, errorMessage);
        }

        T get() throws InterruptedException {
            return wait.get();
        }
    }
}
