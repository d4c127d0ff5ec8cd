// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.angus;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.mail.store.StoreConfig;

import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Session;

/** An IMAP account over one Angus IMAPStore connection, logged in when first needed. */
public class ImapStore extends RemoteStore {
    private final StoreConfig mConfig;
    private final ServerSettings mSettings;
    private final Session mSession;
    private volatile String mPassword;
    private IMAPStore mStore;

    public ImapStore(StoreConfig config) throws MessagingException {
        mConfig = config;
        mSettings = ServerSettings.decodeUri(config.getStoreUri());
        mSession = Angus.session(mSettings);
        mPassword = mSettings.password;
    }

    Session getSession() {
        return mSession;
    }

    /**
     * Unlike K-9's own ImapStore, which keeps a pool of IMAP connections, this stub shares one
     * Angus IMAPStore among all callers and logs it in again whenever it is found disconnected.
     */
    synchronized IMAPStore connected() throws MessagingException {
        try {
            if (mStore == null) {
                mStore = (IMAPStore) mSession.getStore(Angus.protocol(mSettings));
            }
            if (!mStore.isConnected()) {
                mStore.connect(mSettings.host, mSettings.port, mSettings.username, mPassword);
            }
            return mStore;
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    /** Logs in and names the special-use folders (RFC 6154) to the StoreConfig. */
    @Override
    public void checkSettings() throws MessagingException {
        try {
            for (jakarta.mail.Folder folder : connected().getDefaultFolder().list("*")) {
                for (String attribute : ((IMAPFolder) folder).getAttributes()) {
                    String name = folder.getFullName();
                    switch (attribute.toLowerCase()) {
                        case "\\sent":
                            mConfig.setSentFolderName(name);
                            break;
                        case "\\drafts":
                            mConfig.setDraftsFolderName(name);
                            break;
                        case "\\trash":
                            mConfig.setTrashFolderName(name);
                            break;
                        case "\\junk":
                            mConfig.setSpamFolderName(name);
                            break;
                        case "\\archive":
                            mConfig.setArchiveFolderName(name);
                            break;
                    }
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
    }

    /**
     * This stub ignores forceListAll and always lists every folder, whereas K-9 lists only
     * subscribed folders when the account asks for that and forceListAll is false.
     */
    @Override
    public List<ImapFolder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        List<ImapFolder> folders = new ArrayList<>();
        try {
            for (jakarta.mail.Folder folder : connected().getDefaultFolder().list("*")) {
                folders.add(new ImapFolder(this, folder.getFullName()));
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Angus.wrap(e);
        }
        return folders;
    }

    @Override
    public ImapFolder getFolder(String name) {
        return new ImapFolder(this, name);
    }

    @Override
    public synchronized void resetPassWord(String password) {
        if (password != null && !password.equals(mPassword)) {
            mPassword = password;
            close();
        }
    }

    @Override
    protected synchronized void close() {
        if (mStore != null) {
            try {
                mStore.close();
            } catch (jakarta.mail.MessagingException e) {
                // The connection is gone either way.
            }
            mStore = null;
        }
    }
}
