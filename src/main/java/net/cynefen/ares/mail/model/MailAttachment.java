package net.cynefen.ares.mail.model;

import com.c35.mtd.pushmail.beans.C35Attachment;

/**
 * One attachment of a mail. Inline and downloaded are bits of getFlag(). The DEFAULT_ values are
 * null: they are compared by reference and written unquoted into the schema's TEXT DEFAULT
 * clauses.
 */
public interface MailAttachment
{
	String DEFAULT_SECTION_ID = null;
	String DEFAULT_MA_ID      = null;
	String DEFAULT_NAME       = null;
	String DEFAULT_CID        = null;
	String DEFAULT_PATH       = null;
	String DEFAULT_LOCALPATH  = null;

	enum Flag
	{
		INLINE(1),
		DOWNLOADED(1 << 1);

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

	String getLocalPath();
	void setLocalPath(String localPath);
	long getId();
	void setId(long id);
	long getMailId();
	void setMailId(long mailId);
	String getSectionId();
	void setSectionId(String sectionId);
	String getMaId();
	void setMaId(String maId);
	String getName();
	void setName(String name);
	long getSize();
	void setSize(long size);
	String getCid();
	void setCid(String cid);
	String getPath();
	void setPath(String path);
	String getEncoding();
	void setEncoding(String encoding);
	long getFlag();
	boolean isInline();
	void setIsInline(boolean flag);
	boolean isDownloaded();
	void setIsDownloaded(boolean flag);
	C35Attachment getMaAttachment();
	void setMaAttachment(C35Attachment attachment);
}
