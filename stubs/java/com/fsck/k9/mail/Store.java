// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.util.List;

/** A mailbox server account (IMAP). */
public abstract class Store {
    /** Logs in and reports the special-use folders (Sent, Drafts, Trash, Junk) to the StoreConfig. */
    public abstract void checkSettings() throws MessagingException;

    /** Every folder of the account. */
    public abstract List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException;

    /** A folder by its full name; nothing is asked of the server until it is opened. */
    public abstract Folder<? extends Message> getFolder(String name);

    /** The next login uses this password. */
    public abstract void resetPassWord(String password);
}
