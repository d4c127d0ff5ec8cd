// Stand-in for the mail domain's IMAP and SMTP servers, for tests and the start command: GreenMail
// in process on localhost, IMAP 3143 and SMTP 3025 (the umail.test entry of
// src/main/res/raw/mail_config.json; change both together). Each user gets Sent, Drafts, Trash and
// Junk besides INBOX; the sample user also gets a few mails. A user signs in with its password or,
// after the IAM sign-in, with the JWT of the session the vendor API stand-in issued (VendorServer.signs).
package mail;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.UserImpl;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.Closeable;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import vendor.VendorServer;

public class MailServer implements Closeable {
    public static final String HOST = "localhost";
    public static final int IMAP_PORT = 3143;
    public static final int SMTP_PORT = 3025;
    public static final String DOMAIN = "umail.test";
    public static final String SAMPLE_USER = "alice@" + DOMAIN;
    public static final String SAMPLE_PASSWORD = "alice-secret";

    public final GreenMail greenMail;

    /** Starts the server with the sample user and her mails. */
    public static MailServer start() throws Exception {
        MailServer server = new MailServer();
        server.addUser(SAMPLE_USER, SAMPLE_PASSWORD);
        server.deliver(SAMPLE_USER, "bob@" + DOMAIN, "Welcome", "Welcome to Umail.", null, null);
        server.deliver(SAMPLE_USER, "carol@" + DOMAIN, "Quarterly report", "The report is attached.",
                "report.txt", "revenue up 5%");
        return server;
    }

    public MailServer() {
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(IMAP_PORT, HOST, ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(SMTP_PORT, HOST, ServerSetup.PROTOCOL_SMTP)});
        greenMail.start();
    }

    /**
     * The login is the email, as the client signs in with it; the password is the given one or, for a
     * multi-factor account, the JWT of the user's session with the vendor API stand-in.
     */
    public GreenMailUser addUser(String email, String password) throws Exception {
        GreenMailUser user = greenMail.setUser(email, email, password);
        ((UserImpl) user).setTokenValidator(given -> VendorServer.signs(email, password, given));
        ImapHostManager folders = greenMail.getManagers().getImapHostManager();
        for (String name : new String[]{"Sent", "Drafts", "Trash", "Junk"}) {
            folders.createMailbox(user, name);
        }
        return user;
    }

    /** Puts a mail in the user's INBOX; with an attachment name it is multipart/mixed. */
    public void deliver(String to, String from, String subject, String text, String attachmentName,
                        String attachmentText) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipients(MimeMessage.RecipientType.TO, to);
        message.setSubject(subject, "UTF-8");
        if (attachmentName == null) {
            message.setText(text, "UTF-8");
        } else {
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setText(attachmentText, "UTF-8");
            attachment.setFileName(attachmentName);
            attachment.setDisposition(MimeBodyPart.ATTACHMENT);
            message.setContent(new MimeMultipart(body, attachment));
        }
        message.saveChanges();
        greenMail.getUserManager().getUser(to).deliver(message);
    }

    /** A folder of the user: "INBOX", "Sent", ... */
    public MailFolder folder(String email, String name) {
        return greenMail.getManagers().getImapHostManager()
                .getFolder(greenMail.getUserManager().getUser(email), name);
    }

    @Override
    public void close() {
        greenMail.stop();
    }
}
