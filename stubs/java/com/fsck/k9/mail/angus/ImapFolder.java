// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.angus;

import com.fsck.k9.mail.BodyFactory;
import com.fsck.k9.mail.FetchProfile;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.K9MailLib;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.ProgressCallback;
import com.fsck.k9.mail.internet.MimeBodyPart;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.internet.MimeMultipart;
import com.fsck.k9.mail.internet.MimeUtility;

import org.eclipse.angus.mail.iap.ByteArray;
import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPMessage;
import org.eclipse.angus.mail.imap.protocol.BODY;
import org.eclipse.angus.mail.imap.protocol.BODYSTRUCTURE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.mail.Flags;
import jakarta.mail.Header;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.ParameterList;
import jakarta.mail.search.AndTerm;
import jakarta.mail.search.BodyTerm;
import jakarta.mail.search.FlagTerm;
import jakarta.mail.search.FromStringTerm;
import jakarta.mail.search.OrTerm;
import jakarta.mail.search.RecipientStringTerm;
import jakarta.mail.search.SearchTerm;
import jakarta.mail.search.SubjectTerm;

/** An IMAP mailbox through Angus' IMAPFolder; sections are read with BODY.PEEK, so nothing is marked seen. */
public class ImapFolder extends Folder<MimeMessage> {
    private static final int CHUNK = 64 * 1024;

    private final ImapStore mStore;
    private final String mName;
    private IMAPFolder mFolder;

    ImapFolder(ImapStore store, String name) {
        mStore = store;
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void open(int mode) throws MessagingException {
        try {
            mFolder = (IMAPFolder) mStore.connected().getFolder(mName);
            mFolder.open(mode == OPEN_MODE_RW ? jakarta.mail.Folder.READ_WRITE : jakarta.mail.Folder.READ_ONLY);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public void close() {
        try {
            if (mFolder != null && mFolder.isOpen()) {
                mFolder.close(false);
            }
        } catch (jakarta.mail.MessagingException e) {
            // A dropped connection leaves nothing to close.
        }
    }

    @Override
    public int getMessageCount() throws MessagingException {
        try {
            return mFolder.getMessageCount();
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public List<String> getMessagesFetch(int start, int end) throws MessagingException {
        try {
            jakarta.mail.Message[] messages = mFolder.getMessages(start, end);
            return uids(messages);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public MimeMessage getMessage(String uid) {
        MimeMessage message = new MimeMessage();
        message.setUid(uid);
        return message;
    }

    @Override
    public boolean supportsFetchingFlags() {
        return true;
    }

    /**
     * The listener is never used here, unlike K-9, which tells its retrieval listener as each
     * message starts and finishes.
     */
    @Override
    public void fetch(List<MimeMessage> messages, FetchProfile profile, Object listener) throws MessagingException {
        try {
            jakarta.mail.Message[] found = resolve(messages);
            boolean envelope = profile.contains(FetchProfile.Item.ENVELOPE);
            boolean flags = envelope || profile.contains(FetchProfile.Item.FLAGS);
            if (flags) {
                jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
                fp.add(jakarta.mail.FetchProfile.Item.FLAGS);
                if (envelope) {
                    fp.add(IMAPFolder.FetchProfileItem.HEADERS);
                    fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
                }
                mFolder.fetch(present(found), fp);
            }
            for (int i = 0; i < found.length; i++) {
                if (found[i] == null) {
                    continue;
                }
                Message message = messages.get(i);
                // Angus.flag maps only SEEN, FLAGGED and ANSWERED to their own IMAP flags and
                // every other Flag to \Deleted, so with FLAGS or ENVELOPE in the profile each
                // remaining Flag constant here takes the state of \Deleted; K-9 instead sets each
                // flag only from its own keyword in the FLAGS reply.
                for (Flag flag : flags ? Flag.values() : new Flag[0]) {
                    message.setFlag(flag, found[i].isSet(Angus.flag(flag)));
                }
                if (envelope) {
                    message.clearHeaders();
                    for (Enumeration<Header> e = found[i].getAllHeaders(); e.hasMoreElements(); ) {
                        Header header = e.nextElement();
                        message.addHeader(header.getName(), MimeUtility.unfold(header.getValue()));
                    }
                    message.setInternalDate(found[i].getReceivedDate());
                }
                if (profile.contains(FetchProfile.Item.STRUCTURE)) {
                    int msgno = found[i].getMessageNumber();
                    BODYSTRUCTURE bs = (BODYSTRUCTURE) mFolder.doCommand(p -> p.fetchBodyStructure(msgno));
                    applyStructure(message, bs, "");
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public void fetchPart(Message message, Part part, Object listener, BodyFactory bodyFactory,
                          ProgressCallback callback) throws MessagingException {
        int msgno = messageNumber(message);
        String section = part.getServerExtra();
        String[] encoding = part.getHeader("Content-Transfer-Encoding");
        try (InputStream in = new SectionStream(msgno, section, callback == null ? -1 : sectionSize(msgno, section), callback)) {
            part.setBody(bodyFactory.createBody(encoding.length > 0 ? encoding[0] : null, in));
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        if (callback != null) {
            callback.onProgress(100);
        }
    }

    @Override
    public void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value) throws MessagingException {
        try {
            mFolder.setFlags(present(resolve(messages)), Angus.flags(flags), value);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
        for (Message message : messages) {
            for (Flag flag : flags) {
                message.setFlag(flag, value);
            }
        }
    }

    @Override
    public Map<String, String> appendMessages(List<? extends Message> messages) throws MessagingException {
        jakarta.mail.Message[] jakartaMessages = new jakarta.mail.Message[messages.size()];
        for (int i = 0; i < jakartaMessages.length; i++) {
            jakartaMessages[i] = Angus.toJakarta(mStore.getSession(), messages.get(i));
        }
        Map<String, String> uids = new HashMap<>();
        try {
            AppendUID[] appended = folder().appendUIDMessages(jakartaMessages);
            // Only UIDs the server returns through APPENDUID reach the map, so a message appended
            // to a server without UIDPLUS is left out; K-9 instead looks up the new UID by the
            // message's Message-ID when no APPENDUID comes back.
            for (int i = 0; appended != null && i < appended.length; i++) {
                if (appended[i] != null) {
                    uids.put(messages.get(i).getUid(), Long.toString(appended[i].uid));
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
        return uids;
    }

    @Override
    public void moveMessages(List<? extends Message> messages, Folder folder) throws MessagingException {
        try {
            jakarta.mail.Message[] found = present(resolve(messages));
            jakarta.mail.Folder target = mStore.connected().getFolder(folder.getName());
            if (mStore.connected().hasCapability("MOVE")) {
                mFolder.moveMessages(found, target);
            } else {
                mFolder.copyMessages(found, target);
                mFolder.setFlags(found, new Flags(Flags.Flag.DELETED), true);
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public void delete(List<? extends Message> messages, String trashFolderName) throws MessagingException {
        if (trashFolderName == null || trashFolderName.equals(mName)) {
            setFlags(messages, java.util.EnumSet.of(Flag.DELETED), true);
        } else {
            moveMessages(messages, mStore.getFolder(trashFolderName));
        }
    }

    @Override
    public void expunge() throws MessagingException {
        try {
            mFolder.expunge();
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public List<MimeMessage> search(String query, Set<Flag> requiredFlags, Set<Flag> forbiddenFlags)
            throws MessagingException {
        SearchTerm term;
        switch (K9MailLib.getSearchRange()) {
            case SENDER:
                term = new FromStringTerm(query);
                break;
            case RECIPIENT:
                term = new OrTerm(new RecipientStringTerm(jakarta.mail.Message.RecipientType.TO, query),
                        new RecipientStringTerm(jakarta.mail.Message.RecipientType.CC, query));
                break;
            case SUBJECT:
                term = new SubjectTerm(query);
                break;
            default:
                term = new OrTerm(new SearchTerm[]{new SubjectTerm(query), new FromStringTerm(query),
                        new RecipientStringTerm(jakarta.mail.Message.RecipientType.TO, query), new BodyTerm(query)});
                break;
        }
        if (requiredFlags != null && !requiredFlags.isEmpty()) {
            term = new AndTerm(term, new FlagTerm(Angus.flags(requiredFlags), true));
        }
        if (forbiddenFlags != null && !forbiddenFlags.isEmpty()) {
            term = new AndTerm(term, new FlagTerm(Angus.flags(forbiddenFlags), false));
        }
        List<MimeMessage> messages = new ArrayList<>();
        try {
            for (String uid : uids(mFolder.search(term))) {
                messages.add(getMessage(uid));
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
        return messages;
    }

    @Override
    public boolean create(FolderType type) throws MessagingException {
        try {
            return folder().create(jakarta.mail.Folder.HOLDS_MESSAGES | jakarta.mail.Folder.HOLDS_FOLDERS);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public boolean delete(FolderType type) throws MessagingException {
        close();
        try {
            return folder().delete(true);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public boolean rename(FolderType type, String newName) throws MessagingException {
        close();
        try {
            return folder().renameTo(mStore.connected().getFolder(newName));
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    @Override
    public void fetchEml(Message message, String name, String subject) throws MessagingException {
        File dir = new File(K9MailLib.getEmlDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new MessagingException("Cannot create " + dir);
        }
        File file = new File(dir, (subject == null || subject.trim().isEmpty() ? name : subject) + ".eml");
        try (InputStream in = new SectionStream(messageNumber(message), "", -1, null);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new MessagingException("Writing " + file + " failed: " + e.getMessage(), e);
        }
    }

    private IMAPFolder folder() throws MessagingException {
        if (mFolder != null && mFolder.isOpen()) {
            return mFolder;
        }
        try {
            return (IMAPFolder) mStore.connected().getFolder(mName);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    /** The open folder's messages for the UIDs, null where the server no longer has one. */
    private jakarta.mail.Message[] resolve(List<? extends Message> messages) throws MessagingException {
        long[] uids = new long[messages.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = Long.parseLong(messages.get(i).getUid());
        }
        try {
            return mFolder.getMessagesByUID(uids);
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    private static jakarta.mail.Message[] present(jakarta.mail.Message[] messages) {
        List<jakarta.mail.Message> present = new ArrayList<>();
        for (jakarta.mail.Message message : messages) {
            if (message != null) {
                present.add(message);
            }
        }
        return present.toArray(new jakarta.mail.Message[0]);
    }

    private List<String> uids(jakarta.mail.Message[] messages) throws jakarta.mail.MessagingException {
        jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        mFolder.fetch(messages, fp);
        List<String> uids = new ArrayList<>();
        for (jakarta.mail.Message message : messages) {
            uids.add(Long.toString(mFolder.getUID(message)));
        }
        return uids;
    }

    private int messageNumber(Message message) throws MessagingException {
        jakarta.mail.Message found = resolve(java.util.Collections.singletonList(message))[0];
        if (found == null) {
            throw new MessagingException("Message " + message.getUid() + " is no longer in " + mName, true, null);
        }
        return found.getMessageNumber();
    }

    /**
     * Builds the part tree from BODYSTRUCTURE. Leaves get their Content-* fields, the size on
     * Content-Disposition ("inline" when the server gave none) and their section: "1", "2.1", ...;
     * "TEXT" for a message that is a single leaf.
     */
    private static void applyStructure(Part part, BODYSTRUCTURE bs, String section) {
        if (bs.isMulti()) {
            String boundary = bs.cParams != null ? bs.cParams.get("boundary") : null;
            MimeMultipart multipart = new MimeMultipart(boundary);
            multipart.setSubType(bs.subtype.toLowerCase());
            for (int i = 0; i < bs.bodies.length; i++) {
                MimeBodyPart child = new MimeBodyPart();
                applyStructure(child, bs.bodies[i], (section.isEmpty() ? "" : section + ".") + (i + 1));
                multipart.addBodyPart(child);
            }
            part.setBody(multipart);
            return;
        }
        part.setServerExtra(section.isEmpty() ? "TEXT" : section);
        part.setHeader("Content-Type", new ContentType(bs.type.toLowerCase(), bs.subtype.toLowerCase(), bs.cParams).toString());
        if (bs.encoding != null) {
            part.setHeader("Content-Transfer-Encoding", bs.encoding.toLowerCase());
        }
        if (bs.id != null) {
            part.setHeader("Content-ID", bs.id);
        }
        ParameterList dParams = bs.dParams != null ? bs.dParams : new ParameterList();
        if (dParams.get("size") == null) {
            dParams.set("size", Integer.toString(bs.size));
        }
        part.setHeader("Content-Disposition",
                new ContentDisposition(bs.disposition != null ? bs.disposition.toLowerCase() : "inline", dParams).toString());
    }

    private int sectionSize(int msgno, String section) throws MessagingException {
        try {
            BODYSTRUCTURE bs = (BODYSTRUCTURE) mFolder.doCommand(p -> p.fetchBodyStructure(msgno));
            if (!"TEXT".equals(section)) {
                for (String index : section.split("\\.")) {
                    bs = bs.bodies[Integer.parseInt(index) - 1];
                }
            }
            return bs.size;
        } catch (jakarta.mail.MessagingException | RuntimeException e) {
            throw new MessagingException("No section " + section + " in message " + msgno, true, e);
        }
    }

    /** A section read in chunks with partial BODY.PEEK fetches, reporting progress and stopping when canceled. */
    private class SectionStream extends InputStream {
        private final int mMsgno;
        private final String mSection;
        private final int mTotal;
        private final ProgressCallback mCallback;
        private byte[] mChunk = new byte[0];
        private int mPos;
        private int mOffset;
        private boolean mLast;

        SectionStream(int msgno, String section, int total, ProgressCallback callback) {
            mMsgno = msgno;
            mSection = section;
            mTotal = total;
            mCallback = callback;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (mPos == mChunk.length) {
                if (mLast) {
                    return -1;
                }
                nextChunk();
            }
            int n = Math.min(len, mChunk.length - mPos);
            System.arraycopy(mChunk, mPos, b, off, n);
            mPos += n;
            return n;
        }

        private void nextChunk() throws IOException {
            if (mCallback != null && mCallback.isCanceled()) {
                throw new IOException("canceled");
            }
            try {
                BODY body = (BODY) mFolder.doCommand(p -> p.peekBody(mMsgno, mSection, mOffset, CHUNK));
                ByteArray bytes = body == null ? null : body.getByteArray();
                mChunk = bytes == null ? new byte[0] : bytes.getNewBytes();
            } catch (jakarta.mail.MessagingException e) {
                throw new IOException(e.getMessage(), e);
            }
            mPos = 0;
            mOffset += mChunk.length;
            mLast = mChunk.length < CHUNK;
            if (mCallback != null && mTotal > 0) {
                mCallback.onProgress((int) Math.min(99, mOffset * 100L / mTotal));
            }
        }
    }
}
