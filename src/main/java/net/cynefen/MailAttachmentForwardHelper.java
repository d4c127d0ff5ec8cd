package net.cynefen;

import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;

/**
 * Hands the attachment to forward from AppHelper.actionForwardAttachment to the ForwardFragment it
 * opens. The mail objects are not Serializable, so they wait here instead of in the Bundle.
 */
public class MailAttachmentForwardHelper {
    private static MailAttachmentForwardArg sForwardArg;

    public static void setForwardArg(MailAttachmentForwardArg forwardArg) {
        sForwardArg = forwardArg;
    }

    public static MailAttachmentForwardArg getForwardArg() {
        return sForwardArg;
    }

    public static void clearForwardArg() {
        sForwardArg = null;
    }

    public static class MailAttachmentForwardArg {
        public MailAccount mailAccount;
        public MailFolder mailFolder;
        public Mail mail;
        public MailAttachment mailAttachment;
    }
}
