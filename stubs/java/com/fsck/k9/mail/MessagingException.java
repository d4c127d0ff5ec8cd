// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

public class MessagingException extends Exception {
    private final boolean mPermanentFailure;

    public MessagingException(String message) {
        this(message, false, null);
    }

    public MessagingException(String message, Throwable cause) {
        this(message, false, cause);
    }

    /** permanentFailure: the server refused the request, so retrying the same request is useless. */
    public MessagingException(String message, boolean permanentFailure, Throwable cause) {
        super(message, cause);
        mPermanentFailure = permanentFailure;
    }

    public boolean isPermanentFailure() {
        return mPermanentFailure;
    }
}
