// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.DefaultBodyFactory;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.TimeZone;

import jakarta.mail.internet.MailDateFormat;

public class MimeMessage extends Message {
    public MimeMessage() {
        setHeader("MIME-Version", "1.0");
    }

    /**
     * Reads a message with mime4j: multiparts become MimeMultipart trees, leaf bodies keep their raw
     * transfer-encoded bytes. Attached messages (message/rfc822) stay raw leaves either way.
     */
    public static MimeMessage parseMimeMessage(InputStream in, boolean recurse)
            throws IOException, MessagingException {
        MimeMessage message = new MimeMessage();
        message.clearHeaders();
        // The recurse argument is never read, unlike K-9, which sets the parser to recurse when it
        // is true so that attached messages are parsed into parts.
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentHandler(new TreeBuilder(message));
        try {
            parser.parse(in);
        } catch (MimeException e) {
            throw new MessagingException("Unreadable MIME message: " + e.getMessage(), true, e);
        }
        return message;
    }

    /** Sets the Date field unless there is one. */
    public void addSentDate(Date sentDate, boolean hideTimeZone) {
        if (getFirstHeader("Date") == null) {
            setSentDate(sentDate, hideTimeZone);
        }
    }

    /** hideTimeZone writes the time in UTC. */
    public void setSentDate(Date sentDate, boolean hideTimeZone) {
        MailDateFormat format = new MailDateFormat();
        if (hideTimeZone) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        setHeader("Date", format.format(sentDate));
    }

    public void setFrom(Address from) {
        setHeader("From", from == null ? null : from.toEncodedString());
    }

    /** Null entries are skipped; no addresses removes the field. */
    public void setRecipients(RecipientType type, Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        if (addresses != null) {
            for (Address address : addresses) {
                if (address != null) {
                    sb.append(sb.length() > 0 ? ",\r\n " : "").append(address.toEncodedString());
                }
            }
        }
        String header = type == RecipientType.TO ? "To" : type == RecipientType.CC ? "Cc" : "Bcc";
        setHeader(header, sb.length() > 0 ? sb.toString() : null);
    }

    public void setSubject(String subject) {
        setHeader("Subject", subject == null ? null
                : EncoderUtil.encodeIfNecessary(subject, EncoderUtil.Usage.TEXT_TOKEN, 9));
    }

    /** The size to report progress against when sending. */
    public void setmSize(long size) {
        setSize(size);
    }

    /**
     * The preamble and epilogue of a multipart are not handled here, so parsing drops them, unlike
     * K-9's own message builder, which stores both on the MimeMultipart.
     */
    private static class TreeBuilder extends AbstractContentHandler {
        private final Deque<Object> mStack = new ArrayDeque<>();

        TreeBuilder(MimeMessage message) {
            mStack.push(message);
        }

        @Override
        public void startBodyPart() {
            MimeBodyPart part = new MimeBodyPart();
            ((MimeMultipart) mStack.peek()).addBodyPart(part);
            mStack.push(part);
        }

        @Override
        public void endBodyPart() {
            mStack.pop();
        }

        @Override
        public void field(Field field) {
            ((Part) mStack.peek()).addHeader(field.getName(), MimeUtility.unfold(field.getBody()));
        }

        @Override
        public void startMultipart(BodyDescriptor bd) {
            MimeMultipart multipart = new MimeMultipart(bd.getBoundary());
            multipart.setSubType(bd.getSubType());
            ((Part) mStack.peek()).setBody(multipart);
            mStack.push(multipart);
        }

        @Override
        public void endMultipart() {
            mStack.pop();
        }

        @Override
        public void body(BodyDescriptor bd, InputStream is) throws MimeException {
            try {
                Body body = new DefaultBodyFactory().createBody(bd.getTransferEncoding(), is);
                ((Part) mStack.peek()).setBody(body);
            } catch (MessagingException e) {
                throw new MimeException(e);
            }
        }
    }
}
