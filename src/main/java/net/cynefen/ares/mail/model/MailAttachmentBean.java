/*
 * Holds one mail attachment's fields in memory behind the MailAttachment interface. It can be
 * filled field by field, built with defaults, or copied from a C35Attachment. The inline and
 * downloaded states are not separate fields but bits of mFlag. setIsInline and setIsDownloaded
 * each set or clear only their own bit and leave the rest of the word as it was.
 */
package net.cynefen.ares.mail.model;

import com.c35.mtd.pushmail.beans.C35Attachment;

public class MailAttachmentBean implements MailAttachment
{
	private long               mId;
	private long               mMailId;
	private String             mSectionId;
	private String             mMaId;
	private String             mName;
	private long               mSize;
	private String             mCid;
	private String             mPath;
	private String             mEncoding;
	private long               mFlag;
	
	/**
	 * The attachment this bean was built from. Only the C35Attachment constructor or
	 * setMaAttachment fills it, so beans made any other way hold null here.
	 */
	private C35Attachment mMaAttachment;
	private String mLocalPath;
	
	public MailAttachmentBean(long id, long mailId, String sectionId, String maId, String name, long size, String cid,String path, String encoding, long flag,String localPath)
	{
		mId = id;
		mMailId = mailId;
		mSectionId = sectionId;
		mMaId = maId;
		mName = name;
		mSize = size;
		mCid = cid;
		mPath = path;
		mEncoding = encoding;
		mFlag = flag;
		mLocalPath = localPath;
	}
	
	public MailAttachmentBean()
	{
		// Starts with -1 for id, mail id and size, base64 encoding and a flag of 0, so neither the
		// inline nor the downloaded bit is set.
		this(-1, -1, DEFAULT_SECTION_ID, DEFAULT_MA_ID, DEFAULT_NAME, -1, DEFAULT_CID, DEFAULT_PATH, "base64", 0,DEFAULT_LOCALPATH);
	}
	
	/**
	 * maAttachment must not be null, because its getters are called directly. Only id, name, size
	 * and cid are taken from it; mail id, section, path and local path keep their defaults. A cid
	 * such as "img1" sets the INLINE bit, while a null or empty cid clears it.
	 */
	public MailAttachmentBean(C35Attachment maAttachment) {
	    this();
	    mMaAttachment = maAttachment;
	    mMaId = mMaAttachment.getId();
	    mName = mMaAttachment.getFileName();
	    mSize = mMaAttachment.getFileSize();
	    mCid = mMaAttachment.getCid();
	    setIsInline(mCid != null && mCid.length() > 0);
    }
	
	
	
	@Override
    public String getLocalPath() {
	    return mLocalPath;
    }

	@Override
    public void setLocalPath(String localPath) {
		mLocalPath = localPath;
    }


	@Override
	public long getId() 
	{
		return mId;
	}

	@Override
	public void setId(long id) 
	{
		mId = id;
	}

	@Override
	public long getMailId() 
	{
		return mMailId;
	}

	@Override
	public void setMailId(long mailId) 
	{
		mMailId = mailId;
	}

	@Override
	public String getSectionId() 
	{
		return mSectionId;
	}

	@Override
	public void setSectionId(String sectionId) 
	{
		mSectionId = sectionId;
	}

	@Override
	public String getMaId() 
	{
		return mMaId;
	}

	@Override
	public void setMaId(String maId) 
	{
		mMaId = maId;
	}

	@Override
	public String getName() 
	{
		return mName;
	}

	@Override
	public void setName(String name) 
	{
		mName = name;
	}

	@Override
	public long getSize() 
	{
		return mSize;
	}

	@Override
	public void setSize(long size) 
	{
		mSize = size;
	}

	@Override
	public String getCid() 
	{
		return mCid;
	}

	@Override
	public void setCid(String cid) 
	{
		mCid = cid;
	}

	@Override
	public String getPath() 
	{
		return mPath;
	}

	@Override
	public void setPath(String path) 
	{
		mPath = path;
	}

	@Override
	public String getEncoding() 
	{
		return mEncoding;
	}

	@Override
	public void setEncoding(String encoding) 
	{
		mEncoding = encoding;
	}

	@Override
	public long getFlag() 
	{
		return mFlag;
	}

	// 判断是否为内联附件 （内联附件在邮件本身中的展现）
	@Override
	public boolean isInline() 
	{
		// Only the INLINE bit is tested, so the downloaded state never changes the result.
		return (mFlag & Flag.INLINE.getValue()) > 0;
	}

	@Override
	public void setIsInline(boolean flag) 
	{
		// OR sets only the INLINE bit and AND with its complement clears only it, so a DOWNLOADED
		// bit already in mFlag survives either way.
		if (flag)
			mFlag |= Flag.INLINE.getValue();
		else
			mFlag &= ~Flag.INLINE.getValue();
	}

	// 判断是否下载
	@Override
	public boolean isDownloaded() 
	{
		return (mFlag & Flag.DOWNLOADED.getValue()) > 0;
	}

	@Override
	public void setIsDownloaded(boolean flag) 
	{
		// Same single-bit update as setIsInline, here for DOWNLOADED, so the inline state is kept.
		if (flag)
			mFlag |= Flag.DOWNLOADED.getValue();
		else
			mFlag &= ~Flag.DOWNLOADED.getValue();
	}

	@Override
    public C35Attachment getMaAttachment() {
	    return mMaAttachment;
    }

	@Override
    public void setMaAttachment(C35Attachment attachment) {
		mMaAttachment = attachment;
    }
}
