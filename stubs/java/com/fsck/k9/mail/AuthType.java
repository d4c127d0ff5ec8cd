// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

/** Login is always by user name and password (IMAP LOGIN/AUTHENTICATE PLAIN, SMTP AUTH). */
public enum AuthType {
    PLAIN
}
