// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

/** The server refused the user name or password; the message is the server's text. */
public class AuthenticationFailedException extends MessagingException {
    public AuthenticationFailedException(String message) {
        super(message, true, null);
    }
}
