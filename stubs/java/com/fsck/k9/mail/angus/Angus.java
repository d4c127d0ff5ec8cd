// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.angus;

import com.fsck.k9.mail.AuthenticationFailedException;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.K9MailLib;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

/** What the IMAP store and the SMTP transport share in handing work to Angus Mail. */
final class Angus {
    private Angus() {
    }

    /** imap/imaps or smtp/smtps. */
    static String protocol(ServerSettings settings) {
        String base = settings.type.name().toLowerCase();
        return settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? base + "s" : base;
    }

    static Session session(ServerSettings settings) {
        String prefix = "mail." + protocol(settings) + ".";
        Properties props = new Properties();
        props.put(prefix + "connectiontimeout", "30000");
        props.put(prefix + "timeout", "60000");
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put(prefix + "starttls.enable", "true");
            props.put(prefix + "starttls.required", "true");
        }
        if (settings.type == ServerSettings.Type.SMTP) {
            props.put(prefix + "auth", "true");
        }
        Session session = Session.getInstance(props);
        session.setDebug(K9MailLib.isDebug());
        return session;
    }

    /** The message as Angus sees it: its bytes read back, with its flags. */
    static MimeMessage toJakarta(Session session, Message message) throws MessagingException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            MimeMessage jakartaMessage = new MimeMessage(session, new ByteArrayInputStream(out.toByteArray()));
            jakartaMessage.setFlags(flags(message.getFlags()), true);
            return jakartaMessage;
        } catch (IOException | jakarta.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    static Flags flags(Set<Flag> flags) {
        Flags jakartaFlags = new Flags();
        for (Flag flag : flags) {
            jakartaFlags.add(flag(flag));
        }
        return jakartaFlags;
    }

    static Flags.Flag flag(Flag flag) {
        switch (flag) {
            case SEEN:
                return Flags.Flag.SEEN;
            case FLAGGED:
                return Flags.Flag.FLAGGED;
            case ANSWERED:
                return Flags.Flag.ANSWERED;
            default:
                return Flags.Flag.DELETED;
        }
    }

    /**
     * A refused login becomes AuthenticationFailedException with the server's text. Anything else
     * keeps its cause chain (e.g. ConnectException); it is permanent unless the network failed.
     */
    static MessagingException wrap(Exception e) {
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage());
        }
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return new MessagingException(e.getMessage(), !(cause instanceof IOException), e);
    }
}
