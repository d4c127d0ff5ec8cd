// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

/** A mail submission server (SMTP). */
public abstract class Transport {
    public static String createTransportUri(ServerSettings settings) {
        return settings.toUri();
    }

    public abstract void open() throws MessagingException;

    public abstract void close();

    /** Sends to every To, Cc and Bcc recipient; progress follows the bytes written. */
    public abstract void sendMessage(Message message, ProgressCallback callback) throws MessagingException;

    /** The next login uses this password. */
    public abstract void resetPassword(String password);
}
