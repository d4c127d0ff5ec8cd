// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

/** IMAP system flags the app reads and sets. */
public enum Flag {
    SEEN,
    FLAGGED,
    ANSWERED,
    DELETED
}
