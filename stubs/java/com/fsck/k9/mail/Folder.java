// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A mailbox on the server. Messages are named by UID; getMessage makes an empty message that
 * fetch fills in.
 */
public abstract class Folder<T extends Message> {
    public static final int OPEN_MODE_RW = 0;

    /** What a created folder may hold; on IMAP a folder that holds folders also holds messages. */
    public enum FolderType {
        HOLDS_FOLDERS
    }

    public abstract String getName();

    public abstract void open(int mode) throws MessagingException;

    public abstract void close();

    public abstract int getMessageCount() throws MessagingException;

    /** UIDs of the messages at sequence numbers start..end (1-based, inclusive). */
    public abstract List<String> getMessagesFetch(int start, int end) throws MessagingException;

    public abstract T getMessage(String uid);

    public abstract boolean supportsFetchingFlags();

    /** Fills the messages with what the profile names; messages gone from the server stay empty. */
    public abstract void fetch(List<T> messages, FetchProfile profile, Object listener) throws MessagingException;

    /**
     * Loads the body of a part whose section a STRUCTURE fetch (or the caller) set. The body keeps
     * its transfer encoding.
     */
    public abstract void fetchPart(Message message, Part part, Object listener, BodyFactory bodyFactory,
                                   ProgressCallback callback) throws MessagingException;

    public abstract void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value)
            throws MessagingException;

    /** Appends the messages with their flags; maps each message's own uid to its new server UID. */
    public abstract Map<String, String> appendMessages(List<? extends Message> messages) throws MessagingException;

    /** Moves the messages to the other folder of the same store (the caller expunges). */
    public abstract void moveMessages(List<? extends Message> messages, Folder folder) throws MessagingException;

    /** Moves the messages to the trash folder, or marks them deleted when there is none or this is it. */
    public abstract void delete(List<? extends Message> messages, String trashFolderName) throws MessagingException;

    public abstract void expunge() throws MessagingException;

    /** Messages (UID only) matching the keyword in the range K9MailLib.setSearchRange chose. */
    public abstract List<T> search(String query, Set<Flag> requiredFlags, Set<Flag> forbiddenFlags)
            throws MessagingException;

    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract boolean delete(FolderType type) throws MessagingException;

    public abstract boolean rename(FolderType type, String newName) throws MessagingException;

    /** Writes the whole message to {@code <eml dir>/<name>/<subject or name>.eml}. */
    public abstract void fetchEml(Message message, String name, String subject) throws MessagingException;
}
