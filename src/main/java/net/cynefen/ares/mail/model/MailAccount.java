package net.cynefen.ares.mail.model;

import net.cynefen.ares.account.Account;

/**
 * The mail side of a signed-in account: the IMAP and SMTP servers, the names of the special
 * folders on the server and the list sizes the screens use.
 */
public interface MailAccount
{
	String DEFAULT_USEREMAIL = null;
	String DEFAULT_USERUUID  = null;

	/**
	 * Connection security. getValue() is the number kept in the server configuration and the
	 * position in the security spinners.
	 */
	enum Security
	{
		NONE(0),
		SSL(1),
		STARTTLS(2);

		private int mValue;

		Security(int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}

		/**
		 * An unknown number gives NONE.
		 */
		public static Security parseValue(int value)
		{
			for (Security security : values())
			{
				if (security.mValue == value)
					return security;
			}
			return NONE;
		}
	}

	long getId();
	void setId(long id);
	String getUuid();
	String getEmail();
	String getName();
	String getPassword();
	void setPassword(String password);
	String getServerUrl();
	void setServerUrl(String serverUrl);

	String getImapServer();
	int getImapPort();
	Security getImapSecurity();
	String getImapUser();
	void setImap(String server, String user, int port, Security security);
	String getSmtpServer();
	int getSmtpPort();
	Security getSmtpSecurity();
	String getSmtpUser();
	void setSmtp(String server, String user, int port, Security security);

	void setFolders(String inbox, String outbox, String sent, String draft, String trash, String spam);
	String getInboxFolder();
	String getOutboxFolder();
	String getSentFolder();
	String getDraftFolder();
	String getTrashFolder();
	String getSpamFolder();

	String getSignature();
	void setSignature(String signature);
	boolean isBccSelf();
	void setBccSelf(boolean bccSelf);
	void setAuthenticated(boolean authenticated);
	/** Whether the account has the company address book (contact search and pickers). */
	boolean isContactModule();
	/** Backs this mail account by the given account object from now on. */
	void setCurrentAccount(Account account);

	/** Characters of a preview asked of the server. */
	int getPreviewSize();
	/** Mails loaded when a list is refreshed. */
	int getRefreshWindowSize();
	/** Mails added when the list is scrolled to its end. */
	int getMoreWindowSize();
	/** Milliseconds after which a shown folder is refreshed again. */
	long getAutoRefreshInterval();

	/** Writes the settings back to the account. */
	void save();
}
