package net.cynefen.ares.framework.mail.event;

/**
 * Posted on the EventBus when sending a mail has ended.
 */
public class MailSendResult {

    public enum Result {
        Success,
        Fail
    }

    /** The recipients' addresses. */
    public String[] mTo;
    /** The mail that was replied to or forwarded, or 0 / -1 when none. */
    public long mQuotedMailId;
    public Result mResult;
}
