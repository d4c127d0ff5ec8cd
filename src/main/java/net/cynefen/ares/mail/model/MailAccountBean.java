/*
 * Reads one account's mail settings into fields when constructed, and hands them back to storage
 * only when save() is called; until then the setters change only this object. Email, uuid, name,
 * password, server url and the contact flag are not copied but read from whichever Account
 * mAccount points at, so setCurrentAccount and save() both change what they return. The stored
 * keys are built from getEmail(), so they follow the current account too. Preview size, window
 * sizes and refresh interval are fixed constants and are never stored.
 */
package net.cynefen.ares.mail.model;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.config.Item;
import net.cynefen.ares.framework.mmkv.GMMKV;

/**
 * MailAccount over an {@link Account}. The servers come from and go back to the account's
 * ServerConfig; the special folder names, the signature and bcc-to-self are kept in the global
 * store under the account's email. save() writes both onto the stored account, so what other code
 * stored on it meanwhile (the directory tabs) stays.
 */
public class MailAccountBean implements MailAccount
{
	private static final int  PREVIEW_SIZE          = 100;
	private static final int  REFRESH_WINDOW_SIZE   = 20;
	private static final int  MORE_WINDOW_SIZE      = 20;
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds, five minutes; the L keeps the product a long.
	 */
	private static final long AUTO_REFRESH_INTERVAL = 5 * 60 * 1000L;

	/**
	 * The index of each name is the slot setFolders and the folder getters use, 0 for inbox
	 * through 5 for spam, and the name is also the suffix of its store key, so reordering this
	 * array mixes up stored folders.
	 */
	private static final String[] FOLDER_KEYS = {"inbox", "outbox", "sent", "draft", "trash", "spam"};

	/**
	 * Replaced by setCurrentAccount, and by save() when a stored copy of the account is found.
	 */
	private Account mAccount;
	private long mId;
	private String mImapServer;
	private int mImapPort;
	/**
	 * Stays NONE when the config has no IMAP item, and likewise for SMTP below.
	 */
	private Security mImapSecurity = Security.NONE;
	private String mImapUser;
	private String mSmtpServer;
	private int mSmtpPort;
	private Security mSmtpSecurity = Security.NONE;
	private String mSmtpUser;
	/**
	 * A null slot means no name is known; save() skips null slots, so setting a name to null never
	 * clears the stored one.
	 */
	private final String[] mFolders = new String[FOLDER_KEYS.length];
	private String mSignature;
	private boolean mBccSelf;
	private boolean mAuthenticated;

	public MailAccountBean(Account account)
	{
		mAccount = account;
		mId = account.getId();
		mAuthenticated = account.getIsAuthenticated();
		ServerConfig config = account.getConfig();
		if (config != null && config.getImap() != null) {
			Item imap = config.getImap();
			// The IMAP and SMTP user is always the account email here; an ssl number parseValue
			// does not know becomes NONE.
			setImap(imap.getHost(), account.getEmail(), imap.getPort(), Security.parseValue(imap.getSsl()));
		}
		if (config != null && config.getSmtp() != null) {
			Item smtp = config.getSmtp();
			setSmtp(smtp.getHost(), account.getEmail(), smtp.getPort(), Security.parseValue(smtp.getSsl()));
		}
		for (int i = 0; i < FOLDER_KEYS.length; i++) {
			// Null when the store has no entry under this account's key.
			mFolders[i] = GMMKV.decodeString(key(FOLDER_KEYS[i]), null);
		}
		// The stored signature wins; the account's own signature is only the fallback.
		mSignature = GMMKV.decodeString(key("signature"), account.getmSignature());
		mBccSelf = GMMKV.decodeBool(key("bccSelf"), false);
	}

	private String key(String name)
	{
		// For the name "sent" this gives "<email>_mail_sent", where email is taken from the
		// current mAccount.
		return getEmail() + "_mail_" + name;
	}

	@Override public long getId() { return mId; }
	@Override public void setId(long id) { mId = id; }
	@Override public String getUuid() { return mAccount.getUuid(); }
	@Override public String getEmail() { return mAccount.getEmail(); }

	/** The nickname, or the email when the account has none. */
	@Override
	public String getName()
	{
		String name = mAccount.getNickName();
		// Both null and the empty string fall back to the email.
		return name == null || name.length() == 0 ? getEmail() : name;
	}

	/** A multi-factor account signs in to IMAP and SMTP with the JWT of its token, as CalDAV and WebDAV do. */
	@Override public String getPassword() { return mAccount.getIsHavemfa()
			? mAccount.getPasswordJWT(mAccount.getToken(), Secret.getInstance().getSecret()) : mAccount.getPassword(); }
	@Override public void setPassword(String password) { mAccount.setPassword(password); }
	@Override public String getServerUrl() { return mAccount.getmServerUrl(); }
	@Override public void setServerUrl(String serverUrl) { mAccount.setmServerUrl(serverUrl); }

	@Override public String getImapServer() { return mImapServer; }
	@Override public int getImapPort() { return mImapPort; }
	@Override public Security getImapSecurity() { return mImapSecurity; }
	@Override public String getImapUser() { return mImapUser; }

	/**
	 * Replaces all four values together; save() writes them only when the server is not null.
	 */
	@Override
	public void setImap(String server, String user, int port, Security security)
	{
		mImapServer = server;
		mImapUser = user;
		mImapPort = port;
		mImapSecurity = security;
	}

	@Override public String getSmtpServer() { return mSmtpServer; }
	@Override public int getSmtpPort() { return mSmtpPort; }
	@Override public Security getSmtpSecurity() { return mSmtpSecurity; }
	@Override public String getSmtpUser() { return mSmtpUser; }

	@Override
	public void setSmtp(String server, String user, int port, Security security)
	{
		mSmtpServer = server;
		mSmtpUser = user;
		mSmtpPort = port;
		mSmtpSecurity = security;
	}

	/**
	 * The arguments must come in FOLDER_KEYS order, since each goes into the slot of the same
	 * index.
	 */
	@Override
	public void setFolders(String inbox, String outbox, String sent, String draft, String trash, String spam)
	{
		mFolders[0] = inbox;
		mFolders[1] = outbox;
		mFolders[2] = sent;
		mFolders[3] = draft;
		mFolders[4] = trash;
		mFolders[5] = spam;
	}

	@Override public String getInboxFolder() { return mFolders[0]; }
	@Override public String getOutboxFolder() { return mFolders[1]; }
	@Override public String getSentFolder() { return mFolders[2]; }
	@Override public String getDraftFolder() { return mFolders[3]; }
	@Override public String getTrashFolder() { return mFolders[4]; }
	@Override public String getSpamFolder() { return mFolders[5]; }

	@Override public String getSignature() { return mSignature; }
	@Override public void setSignature(String signature) { mSignature = signature; }
	@Override public boolean isBccSelf() { return mBccSelf; }
	@Override public void setBccSelf(boolean bccSelf) { mBccSelf = bccSelf; }
	@Override public void setAuthenticated(boolean authenticated) { mAuthenticated = authenticated; }
	@Override public boolean isContactModule() { return mAccount.getIsContactModule(); }

	/** Email, name, password and server url are read from the given account from now on. */
	@Override public void setCurrentAccount(Account account) { mAccount = account; }

	@Override public int getPreviewSize() { return PREVIEW_SIZE; }
	@Override public int getRefreshWindowSize() { return REFRESH_WINDOW_SIZE; }
	@Override public int getMoreWindowSize() { return MORE_WINDOW_SIZE; }
	@Override public long getAutoRefreshInterval() { return AUTO_REFRESH_INTERVAL; }

	@Override
	public void save()
	{
		// Looks the account up again by email; when found, the password and server url of the
		// current account are copied onto that copy and it becomes mAccount, so the rest is
		// written onto it.
		Account stored = AccountManager.getInstance(MailChatApplication.getContext()).getAccountByEmail(getEmail());
		if (stored != null) {
			stored.setPassword(mAccount.getPassword());
			stored.setmServerUrl(mAccount.getmServerUrl());
			mAccount = stored;
		}
		ServerConfig config = mAccount.getConfig();
		// An account without a config gets a new empty one, so the items below always have a place
		// to go.
		if (config == null) {
			config = new ServerConfig();
			mAccount.setConfig(config);
		}
		// A null server leaves the config's existing item unchanged.
		if (mImapServer != null) {
			config.setImap(new Item(mImapServer, mImapPort, mImapSecurity.getValue()));
		}
		if (mSmtpServer != null) {
			config.setSmtp(new Item(mSmtpServer, mSmtpPort, mSmtpSecurity.getValue()));
		}
		for (int i = 0; i < FOLDER_KEYS.length; i++) {
			if (mFolders[i] != null) {
				GMMKV.encode(key(FOLDER_KEYS[i]), mFolders[i]);
			}
		}
		if (mSignature != null) {
			GMMKV.encode(key("signature"), mSignature);
		}
		// Unlike the folders and signature, bccSelf is always written, false included.
		GMMKV.encode(key("bccSelf"), mBccSelf);
		// The store entries are already written at this point; this persists the account with its
		// config.
		mAccount.saveOrUpdate();
	}
}
