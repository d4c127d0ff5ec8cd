package net.cynefen.ares.mail.model;

import java.util.Date;
import java.util.List;

/**
 * One mail as the list, the detail screen and the database see it. Unread, flagged, answered,
 * forwarded, deleted, local and downloaded are bits of getFlag(). The DEFAULT_ values are null:
 * they are compared by reference and written unquoted into the schema's TEXT DEFAULT clauses.
 */
public interface Mail
{
	String DEFAULT_MA_ID          = null;
	String DEFAULT_SUBJECT        = null;
	String DEFAULT_PREVIEW        = null;
	String DEFAULT_PLAIN          = null;
	String DEFAULT_HTML           = null;
	String DEFAULT_FROM           = null;
	String DEFAULT_TO             = null;
	String DEFAULT_CC             = null;
	String DEFAULT_BCC            = null;
	String DEFAULT_EXTRA          = null;
	String DEFAULT_EXCEPTION      = null;
	String DEFAULT_MESSAGE_ID     = null;
	String DEFAULT_REFERENCES     = null;
	String DEFAULT_MAILCHAT_ID    = null;
	String DEFAULT_DECRYPTCONTENT = null;
	String DEFAULT_MAILHEADER     = null;
	String DEFAULT_UUID           = null;

	/**
	 * One bit each in the stored flag column.
	 */
	enum Flag
	{
		UNREAD(1),
		FLAGGED(1 << 1),
		ANSWERED(1 << 2),
		FORWARDED(1 << 3),
		DELETED(1 << 4),
		LOCAL(1 << 5),
		DOWNLOADED(1 << 6);

		private long mFlag;

		Flag(long flag)
		{
			mFlag = flag;
		}

		public long getValue()
		{
			return mFlag;
		}
	}

	/**
	 * How a composed mail came about; the number travels in intents and saved compose state.
	 */
	enum Type
	{
		NORMAL(0),
		REPLY(1),
		REPLY_ALL(2),
		FORWARD(3),
		FORWARD_FILE(4);

		private int mType;

		Type(int type)
		{
			mType = type;
		}

		public int getValue()
		{
			return mType;
		}

		/**
		 * An unknown number gives NORMAL.
		 */
		public static Type getTypeByValue(int value)
		{
			for (Type type : values())
			{
				if (type.mType == value)
					return type;
			}
			return NORMAL;
		}
	}

	/**
	 * Where a search looks: the whole mail, the sender, the recipients or the subject.
	 */
	enum SearchRange
	{
		FULLTEXT,
		SENDER,
		RECIPIENT,
		SUBJECT
	}

	String getUuid();
	void setUuid(String uuid);
	String getDecryptContent();
	void setDecryptContent(String decryptContent);
	boolean IsEncrypt();
	void setIsEncrypt(boolean isEncrypt);
	long getId();
	void setId(long id);
	long getFolderId();
	void setFolderId(long folderId);
	long getUid();
	void setUid(long uid);
	String getMaId();
	void setMaId(String maId);
	Date getDate();
	void setDate(Date date);
	String getSubject();
	void setSubject(String subject);
	String getPreview();
	void setPreview(String preview);
	String getPlain();
	void setPlain(String plain);
	String getHtml();
	void setHtml(String html);
	List<MailAddress> getFrom();
	void setFrom(List<MailAddress> from);
	List<MailAddress> getTo();
	void setTo(List<MailAddress> to);
	List<MailAddress> getCc();
	void setCc(List<MailAddress> cc);
	List<MailAddress> getBcc();
	void setBcc(List<MailAddress> bcc);
	long getAttachmentCount();
	void setAttachmentCount(long count);
	List<MailAttachment> getAttachments();
	void setAttachments(List<MailAttachment> attachments);
	String getExtra();
	void setExtra(String extra);
	String getException();
	void setException(String exception);
	String getMessageId();
	void setMessageId(String messageId);
	String getReferences();
	void setReferences(String references);
	String getMailchatId();
	void setMailchatId(String mailchatId);
	long getFlag();
	void setFlag(long flag);
	boolean isLocal();
	void setLocal(boolean local);
	String getMailHeader();
	void setMailHeader(String mailheader);
	boolean isUnread();
	void setUnread(boolean unread);
	boolean isFlagged();
	void setFlagged(boolean flagged);
	boolean isAnswered();
	void setAnswered(boolean answered);
	boolean isForwarded();
	void setForwarded(boolean forwarded);
	boolean isDeleted();
	void setDeleted(boolean deleted);
	boolean isDownloaded();
	void setDownloaded(boolean downloaded);
	boolean isChanged();
	void setChanged(boolean changed);
	boolean isPartial();
	void setPartial(boolean partial);
	long getReadCount();
	void setReadCount(long read);
	List<MailAddress> getRead();
	void setRead(List<MailAddress> read);
	String isNotShowInfo();
	void setNotShowInfo(String notShowInfo);
	boolean isLanMail();
	void setLanMail(boolean isLanMail);
	boolean isReceiptmail();
	void setReceiptmail(boolean isReceiptMail);
	boolean Receiptedmailinfo();
	void setReceiptedmailinfo(boolean receiptedMailInfo);
	String getMailencryptType();
	void setMailencryptType(String type);
	String getMailCalenderidString();
	void setMailCalenderidString(String mailcaldavid);
	String getMailType();
	void setMailType(String type);
}
