/*
 * Adapts an Account into the mail library's StoreConfig. The constructor turns the account's IMAP
 * and SMTP settings into ServerSettings and encodes them as store and transport URIs. The getters
 * then return those URIs, the folder names and fixed defaults. The library can set folder names
 * later, but only the inbox starts with a value. When the account reports MFA, both servers get a
 * password derived from the account token and the shared secret instead of the stored password.
 */
package net.cynefen.caldav.entity;

import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.mail.store.StoreConfig;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;

public class K9AccountByCal implements StoreConfig {
    private String mEmail;
    private String mStoreUri;
    private String mTransportUri;
    private String mInboxFolder;
    private String mDraftFolder;
    private String mOutboxFolder;
    private String mSentFolder;
    private String mTrashFolder;
    private String mSpamFolder;
    private String mArchiveFolder;
    private String mAutoExpandFolder;

    public K9AccountByCal(Account account) {
        this.mEmail = account.getEmail();

        ConnectionSecurity imapSec;
        // Maps the numeric ssl code: 0 gives NONE, 1 gives STARTTLS_REQUIRED and 2 gives
        // SSL_TLS_REQUIRED. Any other code, for example 5, falls back to NONE rather than failing.
        switch (account.getConfig().getImap().ssl) {
            case 0:
                imapSec = ConnectionSecurity.NONE;
                break;
            case 1:
                imapSec = ConnectionSecurity.STARTTLS_REQUIRED;
                break;
            case 2:
                imapSec = ConnectionSecurity.SSL_TLS_REQUIRED;
                break;
            default:
                imapSec = ConnectionSecurity.NONE;
        }
        // The username is always the account email and authentication is always PLAIN. The
        // password is chosen by getIsHavemfa, so an MFA account never sends its stored password
        // here.
        ServerSettings settingsIMAP = new ServerSettings(ServerSettings.Type.IMAP, account.getConfig().getImap().host,
                account.getConfig().getImap().port, imapSec, AuthType.PLAIN, account.getEmail(),
                account.getIsHavemfa()? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()):account.getPassword(), null);
        // The URI is built once, at construction, so later changes to the Account are not seen by
        // this object.
        mStoreUri = RemoteStore.createStoreUri(settingsIMAP);

        ConnectionSecurity smtpSec;
        switch (account.getConfig().getSmtp().ssl) {
            case 0:
                smtpSec = ConnectionSecurity.NONE;
                break;
            case 1:
                smtpSec = ConnectionSecurity.STARTTLS_REQUIRED;
                break;
            case 2:
                smtpSec = ConnectionSecurity.SSL_TLS_REQUIRED;
                break;
            default:
                smtpSec = ConnectionSecurity.NONE;
        }
        // Follows the same credential rules as IMAP but uses its own ssl code, so the two servers
        // can have different security.
        ServerSettings settingsSMTP = new ServerSettings(ServerSettings.Type.SMTP, account.getConfig().getSmtp().host,
                account.getConfig().getSmtp().port, smtpSec, AuthType.PLAIN, account.getEmail(),
                account.getIsHavemfa()? account.getPasswordJWT(account.getToken(), Secret.getInstance().getSecret()):account.getPassword(), null);
        mTransportUri = Transport.createTransportUri(settingsSMTP);

        // Only the inbox gets a default, so getDraftsFolderName returns null until
        // setDraftsFolderName is called.
        mInboxFolder = "INBOX";
    }

    /**
     * Returns the email copied at construction. It is not part of StoreConfig.
     */
    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getStoreUri() {
        return mStoreUri;
    }

    @Override
    public String getTransportUri() {
        return mTransportUri;
    }

    @Override
    public boolean allowRemoteSearch() {
        return true;
    }

    @Override
    public boolean isRemoteSearchFullText() {
        return false;
    }

    @Override
    public boolean subscribedFoldersOnly() {
        return false;
    }

    @Override
    public int getMaximumAutoDownloadMessageSize() {
        return 0;
    }

    @Override
    public boolean useCompression(NetworkType type) {
        return false;
    }

    @Override
    public String getInboxFolderName() {
        return mInboxFolder;
    }


    @Override
    public String getOutboxFolderName() {
        return mOutboxFolder;
    }


    /**
     * Replaces the "INBOX" default given in the constructor.
     */
    @Override
    public void setInboxFolderName(String name) {
        this.mInboxFolder = name;
    }

    @Override
    public String getDraftsFolderName() {
        return mDraftFolder;
    }

    @Override
    public void setDraftsFolderName(String name) {
        this.mDraftFolder = name;
    }

    @Override
    public void setSentFolderName(String name) {
        this.mSentFolder = name;
    }

    @Override
    public void setTrashFolderName(String name) {
        this.mTrashFolder = name;
    }

    @Override
    public void setSpamFolderName(String name) {
        this.mSpamFolder = name;
    }

    @Override
    public void setArchiveFolderName(String name) {
        this.mArchiveFolder = name;
    }

    @Override
    public void setAutoExpandFolderName(String name) {
        this.mAutoExpandFolder = name;
    }

    /**
     * These values are fixed, so callers cannot change the display count, the idle refresh or push
     * polling through this class.
     */
    @Override
    public int getDisplayCount() {
        return 0;
    }

    @Override
    public boolean isPushPollOnConnect() {
        return false;
    }

    @Override
    public int getIdleRefreshMinutes() {
        return 0;
    }
}
