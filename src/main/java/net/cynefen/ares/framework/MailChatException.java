/*
 * Checked exception for data and network errors that can mark a failure as permanent. Constructors
 * without the flag leave it false, so callers can use isPermanentFailure to tell permanent
 * failures from others.
 */
package net.cynefen.ares.framework;

/**
 * 数据，网络等异常处理
 */
public class MailChatException extends Exception {
    private boolean permanentFailure = false;

    public MailChatException(String message) {
        super(message);
    }

    public MailChatException(String message, Throwable cause) {
        super(message, cause);
    }

    public MailChatException(String message, boolean permanentFailure) {
        super(message);
        this.permanentFailure = permanentFailure;
    }

    public MailChatException(String message, boolean permanentFailure, Throwable cause) {
        super(message, cause);
        this.permanentFailure = permanentFailure;
    }

    public boolean isPermanentFailure() {
        return permanentFailure;
    }
}
