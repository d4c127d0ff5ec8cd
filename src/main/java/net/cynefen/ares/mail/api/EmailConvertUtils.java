/*
 * Converts between the app's Mail model and K-9 Mail MIME messages, and looks up folders and mails
 * by key. createK9Message builds an outgoing MimeMessage from a Mail: it copies the addresses and
 * headers, nests the text parts and adds the attachments through addAttachmentsToK9Message.
 * updateMail does the reverse for a fetched Message, filling an existing Mail from its headers and
 * flags through getK9Header and convertK9AddressesToStrings. The lookup helpers scan a list in
 * order and return the first match, or null.
 */
package net.cynefen.ares.mail.api;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.BoundaryGenerator;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeBodyPart;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.internet.MimeMessageHelper;
import com.fsck.k9.mail.internet.MimeMultipart;
import com.fsck.k9.mail.internet.MimeUtility;
import com.fsck.k9.mail.internet.TextBody;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.util.TempFileBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.util.MimeUtil;

public class EmailConvertUtils {
    private static final String TAG = EmailConvertUtils.class.getSimpleName();

    /**
     * Builds a multipart/alternative body holding the plain part and then the HTML part. When
     * attachments exist, that body becomes the first part of an outer multipart and the
     * attachments follow it. The from list must be non-empty, and the to, cc and bcc lists must be
     * non-null.
     */
    public static Message createK9Message(Mail mail) throws MessagingException {
        MimeMessage msg = new MimeMessage();
        msg.addSentDate(mail.getDate(), true);
        // Only the first sender goes into From; any further entries in the from list are ignored.
        MailAddress sender = mail.getFrom().get(0);
        msg.setFrom(new Address(sender.getAddress(), sender.getName()));
        List<MailAddress> mailAddresses = mail.getTo();
        msg.setRecipients(Message.RecipientType.TO, convertToK9Addresses(mailAddresses));
        mailAddresses = mail.getCc();
        msg.setRecipients(Message.RecipientType.CC, convertToK9Addresses(mailAddresses));
        mailAddresses = mail.getBcc();
        msg.setRecipients(Message.RecipientType.BCC, convertToK9Addresses(mailAddresses));
        msg.setSubject(mail.getSubject());
        if (!StringUtils.isBlank(mail.getMessageId())) {
            msg.setHeader("Message-ID", mail.getMessageId());
        }
        if (!StringUtils.isBlank(mail.getReferences())) {
            msg.setHeader("References", mail.getReferences());
        }
        if (!StringUtils.isBlank(mail.getMailchatId())) {
            msg.setHeader("X-VMAIL-ID", mail.getMailchatId());
        }
        msg.setHeader("User-Agent", "VMAIL");
        BoundaryGenerator boundaryGenerator = BoundaryGenerator.getInstance();
        // Each multipart gets its own generated boundary, so the nested alternative part and the
        // outer mixed part never share a delimiter.
        MimeMultipart xmp = new MimeMultipart(boundaryGenerator.generateBoundary()); // Multipart container
        xmp.setSubType("alternative"); // Mark as alternative text
        String strHtml = mail.getHtml();
        String strPlain = mail.getPlain();
        MimeBodyPart html = new MimeBodyPart(new TextBody(strHtml), "text/html");
        MimeBodyPart plain = new MimeBodyPart(new TextBody(strPlain), "text/plain");
        // Plain is added before HTML because in multipart/alternative the last part is the
        // preferred one, so clients that can render HTML show it.
        xmp.addBodyPart(plain);
        xmp.addBodyPart(html);
        List<MailAttachment> attachments = mail.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            MimeMultipart multipart = new MimeMultipart(boundaryGenerator.generateBoundary());
            // Wrapping the alternative multipart in a body part lets it sit as the first child of
            // the outer multipart, ahead of the attachments.
            MimeBodyPart xmpBp = new MimeBodyPart(xmp);
            multipart.addBodyPart(xmpBp);
            addAttachmentsToK9Message(multipart, attachments);
            MimeMessageHelper.setBody(msg, multipart);
        } else {
            MimeMessageHelper.setBody(msg, xmp);
        }
        return msg;
    }

    public static void addAttachmentsToK9Message(MimeMultipart mp, List<MailAttachment> attachments) throws MessagingException {
        for (MailAttachment attachment : attachments) {
            // The MIME type is guessed from the file name's extension; a message type is
            // downgraded to application/octet-stream so the attached file is sent as opaque bytes
            // rather than as a nested message.
            String type = MimeUtility.getMimeTypeByExtension(attachment.getName());
            if (MimeUtil.isMessage(type)) {
                type = "application/octet-stream";
            }
            TempFileBody body = new TempFileBody(attachment.getPath());
            MimeBodyPart bodyPart = new MimeBodyPart(body);
            // A Content-ID is set only on inline attachments, so that cid: references in the HTML
            // body can point at them.
            if (attachment.isInline()) {
                bodyPart.addHeader("Content-ID", attachment.getCid());
            }
            // A non-ASCII file name is turned into an RFC 2047 encoded word; the same encoding is
            // repeated for the filename in Content-Disposition.
            bodyPart.addHeader("Content-Type", String.format("%s;\r\n name=\"%s\"", type,
                    EncoderUtil.encodeIfNecessary(attachment.getName(), EncoderUtil.Usage.WORD_ENTITY, 7)));

            // The transfer encoding is picked from the final type, so a downgraded message type is
            // encoded like any binary file.
            bodyPart.setEncoding(MimeUtility.getEncodingforType(type));

            bodyPart.addHeader("Content-Disposition",
                    String.format("attachment;\r\n filename=\"%s\";\r\n size=%d",
                            EncoderUtil.encodeIfNecessary(attachment.getName(), EncoderUtil.Usage.WORD_ENTITY, 7),
                            attachment.getSize()));
            mp.addBodyPart(bodyPart);
        }
    }

    /**
     * Keeps list order; an empty list gives an empty array, and a null list throws a
     * NullPointerException.
     */
    public static Address[] convertToK9Addresses(List<MailAddress> mailAddresses) {
        Address[] ret = new Address[mailAddresses.size()];
        for (int i = 0; i < ret.length; i++) {
            MailAddress mailAddress = mailAddresses.get(i);
            ret[i] = new Address(mailAddress.getAddress(), mailAddress.getName());
        }
        return ret;
    }

    /**
     * Returns the first non-null, non-empty value of the header; it returns null when the header
     * is absent or every value is empty.
     */
    public static String getK9Header(Part part, String headerName) {
        String ret = null;
        String[] headerValues = part.getHeader(headerName);
        if (headerValues != null) {
            for (String headerValue : headerValues) {
                if (headerValue != null && headerValue.length() > 0) {
                    ret = headerValue;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Compares each folder's path with equals, so a null path never matches, and a folder with a
     * null path throws.
     */
    public static MailFolder getMailFolderFromMailFolders(List<MailFolder> mailFolders, String path) {
        MailFolder ret = null;
        for (MailFolder mailFolder : mailFolders) {
            if (mailFolder.getPath().equals(path)) {
                ret = mailFolder;
                break;
            }
        }
        return ret;
    }

    /**
     * A uid of -1 means no uid, so the list is not searched and null is returned.
     */
    public static Mail getMailFromMails(List<Mail> mails, long uid) {
        Mail ret = null;
        if (uid != -1) {
            for (Mail mail : mails) {
                if (uid == mail.getUid()) {
                    ret = mail;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * A null or empty id skips the search and returns null.
     */
    public static Mail getMailFromMails(List<Mail> mails, String maId) {
        Mail ret = null;
        if (maId != null && maId.length() > 0) {
            for (Mail mail : mails) {
                if (maId.equals(mail.getMaId())) {
                    ret = mail;
                    break;
                }
            }
        }
        return ret;
    }

    public static void updateMail(Mail mail, Message message) {
        // The K-9 uid string must be numeric; otherwise parseLong throws a NumberFormatException
        // and the mail is left partly updated.
        mail.setUid(Long.parseLong(message.getUid()));
        // The date falls back from the Date header to the server's internal date, and finally to
        // the current time, so the mail always gets a date.
        Date date = message.getSentDate();
        if (date == null) {
            date = message.getInternalDate();
        }
        if (date == null) {
            Log.e(TAG, "No date info");
            date = new Date();
        }
        mail.setDate(date);
        mail.setSubject(message.getSubject());
        Address[] toAddresses = message.getRecipients(Message.RecipientType.TO);
        Address[] ccAddresses = message.getRecipients(Message.RecipientType.CC);
        Address[] bccAddresses = message.getRecipients(Message.RecipientType.BCC);
        mail.setTo(MailBean.parseAddresses(convertK9AddressesToStrings(toAddresses)));
        mail.setCc(MailBean.parseAddresses(convertK9AddressesToStrings(ccAddresses)));
        mail.setBcc(MailBean.parseAddresses(convertK9AddressesToStrings(bccAddresses)));
        String replyToHeaderValue = getK9Header(message, "Reply-To");
        // When a non-blank Reply-To header exists, its addresses are stored as the mail's from, so
        // replies go to them instead of to the real sender.
        List<String> fromStrings = !StringUtils.isBlank(replyToHeaderValue) ?
                convertK9AddressesToStrings(message.getReplyTo()) : convertK9AddressesToStrings(message.getFrom());
        mail.setFrom(MailBean.parseAddresses(fromStrings));
        String messageId = getK9Header(message, "Message-ID");
        mail.setMessageId(messageId);
        String references = getK9Header(message, "References");
        mail.setReferences(references);
        String mailchatId = getK9Header(message, "X-VMAIL-ID");
        mail.setMailchatId(mailchatId);
        // Attachments are reset to an empty list here and are not read from the message.
        mail.setAttachments(new ArrayList<MailAttachment>());
        // Unread is the inverse of the SEEN flag; the other three flags map across directly.
        mail.setUnread(!message.isSet(Flag.SEEN));
        mail.setFlagged(message.isSet(Flag.FLAGGED));
        mail.setAnswered(message.isSet(Flag.ANSWERED));
        mail.setDeleted(message.isSet(Flag.DELETED));
    }

    /**
     * Uses each Address's own string form, which parseAddresses then reads back into MailAddress
     * objects; a null array throws.
     */
    public static List<String> convertK9AddressesToStrings(Address[] addresses) {
        List<String> ret = new ArrayList<String>();
        for (Address address : addresses) {
            ret.add(address.toString());
        }
        return ret;
    }

}
