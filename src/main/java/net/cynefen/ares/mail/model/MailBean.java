/*
 * Holds one mail message in memory behind the Mail interface. It also supplies static helpers that
 * turn address lists into a single ";;"-separated string and back, and that derive a display
 * subject and preview. Local, unread, flagged, answered, forwarded, deleted and downloaded are
 * bits of mFlag: each paired setter changes only its own bit, while setFlag replaces the whole
 * word. The convenience constructor derives its preview through parsePreview.
 * generateAddressString writes the "name"<address> form that parseAddressString reads back through
 * parseAddress, with addresses lowercased on the way in.
 */
package net.cynefen.ares.mail.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.util.HtmlConverter;
import net.cynefen.olym.Sm9Login;

public class MailBean implements Mail
{
	private long                    mId;
	private long                    mFolderId;
	private long                    mUid;
	private String                  mMaId;
	private Date                    mDate;
	private String                  mSubject;
	private String                  mPreview;
	private String                  mPlain;
	private String                  mHtml;
	private List<MailAddress>       mFrom;
	private List<MailAddress>       mTo;
	private List<MailAddress>       mCc;
	private List<MailAddress>       mBcc;
	/**
	 * Kept apart from mAttachments and not updated by setAttachments, so the two can disagree.
	 */
	private long                    mAttachmentCount;
	private String 					mExtra;
	private String                  mException;
	/**
	 * Message id, references and mailchat id are not set by any constructor, so they stay null
	 * until their setters run.
	 */
	private String                  mMessageId;
	private String                  mReferences;
	private String                  mMailchatId;
	private long                    mFlag;
	/**
	 * No constructor fills this list, so it is null until setAttachments is called.
	 */
	private List<MailAttachment>    mAttachments;
	/**
	 * The changed and partial markers live outside mFlag, so setFlag and the flag-bit setters
	 * leave them alone.
	 */
	private boolean                 mIsChanged;
	private boolean                 mIsPartial;
	private long                    mReadCount;
	private boolean                 mIsEncrypt;
	private String                  mDecryptContent;
	/**
	 * Each constructor starts this as an empty list, unlike from, to, cc and bcc, which the
	 * no-argument constructor leaves null.
	 */
	private List<MailAddress>       mRead;
	private String                  mMailHeader;
	private String                  mNotShowInfo;
	private String 					mUuid;
	private boolean					mIsLanMail;
	private boolean 				mIsReceiptMail;
	private boolean                 mReceiptedMailInfo;
	/**
	 * Both initializers on this line and below are always overwritten by the constructor's
	 * arguments; the two shorter constructors pass "1" and "0".
	 */
	private String                  mtype="1";
	private String mMailcaldavid;  // 邮件中的内嵌日历Id
	private String mMailType="0";
	
	public MailBean(long id, long folderId, long uid, String maId, Date date, String subject, String preview,
			String plain, String html, List<MailAddress> from, List<MailAddress> to, List<MailAddress> cc,
			List<MailAddress> bcc, long attachmentCount,String extra,String exception, long flag,boolean isEncrypt,String decryptContent,String mailHeader,String notshowinfo,String uuid,boolean isLanMail,boolean ReceiptMail, boolean receiptedmailinfo, String type,String mailCaldavId, String mailType)
	{
		mId = id;
		mFolderId = folderId;
		mUid = uid;
		mMaId = maId;
		mDate = date;
		mSubject = subject;
		// When Sm9Login.isCnooc() is true, the preview argument is ignored and two spaces are
		// stored. Every constructor funnels through here, so this applies to all of them; only a
		// later setPreview can change it.
		if(Sm9Login.isCnooc()) {
			// 此版本下预览显示为空格
			mPreview = "  ";
		}else {
			mPreview = preview;			
		}
		mPlain = plain;
		mHtml = html;
		mFrom = from;
		mTo = to;
		mCc = cc;
		mBcc = bcc;
		mAttachmentCount = attachmentCount;
		mExtra=extra;
		mException=exception;
		mFlag = flag;
		// A new bean is never marked changed or partial and starts with a read count of 0,
		// whatever flag value is passed.
		mIsChanged = false;
		mIsPartial = false;
		mReadCount = 0;
		mIsEncrypt = isEncrypt;
		mDecryptContent = decryptContent;
		mRead = new ArrayList<MailAddress>();
		mMailHeader = mailHeader;
		mNotShowInfo = notshowinfo;
		mUuid = uuid;
		mIsLanMail = isLanMail;
		mIsReceiptMail = ReceiptMail;
		mReceiptedMailInfo = receiptedmailinfo;
		mtype = type;
		mMailcaldavid=mailCaldavId;
		mMailType=mailType;
	}
	
	public MailBean(String subject, String plain, String html,List<MailAddress> from, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc)
	{
		// The message is dated now, and its preview is computed from plain, falling back to html,
		// because no server preview is passed. parsePreview runs even when the isCnooc branch will
		// discard its result, and on empty bodies it needs the MailChatApplication instance. Ids
		// of -1 and a flag of 0 mean no state bit is set.
		this(-1, -1, -1, DEFAULT_MA_ID, new Date(), subject, parsePreview(null, plain, html),
				plain, html, from, to, cc, bcc, -1, DEFAULT_EXTRA,DEFAULT_EXCEPTION, 0,false,DEFAULT_DECRYPTCONTENT,DEFAULT_MAILHEADER,"0",DEFAULT_UUID,false,false,false,"1"," ","0");
	}

	public MailBean()
	{
		// Leaves the date and all four address lists null and takes the text fields from the
		// DEFAULT_ constants.
		this(-1, -1, -1, DEFAULT_MA_ID, null, DEFAULT_SUBJECT, DEFAULT_PREVIEW,
				DEFAULT_PLAIN, DEFAULT_HTML, null, null, null, null, -1, DEFAULT_EXTRA,DEFAULT_EXCEPTION, 0,false,DEFAULT_DECRYPTCONTENT,DEFAULT_MAILHEADER,"0",DEFAULT_UUID,false,false,false,"1"," ","0");
	}
	
 	@Override
 	protected MailBean clone(){
 		try {
			return (MailBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
 	}
	
 	@Override
	public String getUuid() {
		return mUuid;
	}

 	@Override
	public void setUuid(String uuid) {
		mUuid = uuid;
	}
	@Override
	public String getDecryptContent() {
		return mDecryptContent;
	}

	@Override
	public void setDecryptContent(String decryptContent) {
		mDecryptContent = decryptContent;
	}
		
	@Override
	public boolean IsEncrypt() {
		return mIsEncrypt;
	}

	@Override
	public void setIsEncrypt(boolean isEncrypt) {
		mIsEncrypt = isEncrypt;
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
	public long getFolderId()
	{
		return mFolderId;
	}

	@Override
	public void setFolderId(long folderId)
	{
		mFolderId = folderId;
	}

	@Override
	public long getUid()
	{
		return mUid;
	}

	@Override
	public void setUid(long uid)
	{
		mUid = uid;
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
	public Date getDate()
	{
		return mDate;
	}

	@Override
	public void setDate(Date date)
	{
		mDate = date;
	}

	@Override
	public String getSubject()
	{
		return mSubject;
	}

	@Override
	public void setSubject(String subject)
	{
		mSubject = subject;
	}

	@Override
	public String getPreview()
	{
		return mPreview;
	}

	@Override
	public void setPreview(String preview)
	{
		mPreview = preview;
	}

	@Override
	public String getPlain()
	{
		return mPlain;
	}

	@Override
	public void setPlain(String plain)
	{
		mPlain = plain;
	}

	@Override
	public String getHtml()
	{
		return mHtml;
	}

	@Override
	public void setHtml(String html)
	{
		mHtml = html;
	}

	@Override
	public List<MailAddress> getFrom()
	{
		return mFrom;
	}

	@Override
	public void setFrom(List<MailAddress> from)
	{
		mFrom = from;
	}

	@Override
	public List<MailAddress> getTo()
	{
		return mTo;
	}

	@Override
	public void setTo(List<MailAddress> to)
	{
		mTo = to;
	}

	@Override
	public List<MailAddress> getCc()
	{
		return mCc;
	}

	@Override
	public void setCc(List<MailAddress> cc)
	{
		mCc = cc;
	}

	@Override
	public List<MailAddress> getBcc()
	{
		return mBcc;
	}

	@Override
	public void setBcc(List<MailAddress> bcc)
	{
		mBcc = bcc;
	}

	@Override
	public long getAttachmentCount()
	{
		return mAttachmentCount;
	}

	@Override
	public void setAttachmentCount(long count)
	{
		mAttachmentCount = count;
	}
		
	@Override
	public List<MailAttachment> getAttachments()
	{
		return mAttachments;
	}

	@Override
	public void setAttachments(List<MailAttachment> attachments)
	{
		mAttachments = attachments;
	}

	@Override
	public String getExtra()
	{
		return mExtra;
	}

	@Override
	public void setExtra(String extra)
	{
		mExtra=extra;
	}
	@Override
	public String getException()
	{
		return mException;
	}
	
	@Override
	public void setException(String exception)
	{
		mException=exception;
	}

	@Override
	public String getMessageId()
	{
		return mMessageId;
	}

	@Override
	public void setMessageId(String messageId)
	{
		mMessageId = messageId;
	}

	@Override
	public String getReferences()
	{
		return mReferences;
	}

	@Override
	public void setReferences(String references)
	{
		mReferences = references;
	}
	
	@Override
	public String getMailchatId()
	{
		return mMailchatId;
	}

	@Override
	public void setMailchatId(String mailchatId)
	{
		mMailchatId = mailchatId;
	}
	
	@Override
	public long getFlag()
	{
		return mFlag;
	}

	@Override
	public void setFlag(long flag)
	{
		mFlag = flag;
	}

	/**
	 * Each isX method in this group ANDs mFlag with one Flag value and each setX ORs it in or ANDs
	 * its complement. So marking a mail unread, for example, leaves its flagged or deleted bits as
	 * they were.
	 */
	@Override
	public boolean isLocal()
	{
		return (mFlag & Flag.LOCAL.getValue()) > 0;
	}

    @Override
	public String getMailHeader()
	{
		return mMailHeader;
	}

	@Override
	public void setMailHeader(String mailheader)
	{
		mMailHeader = mailheader;
	}
	
	@Override
	public void setLocal(boolean local)
	{
		if (local) 
			mFlag |= Flag.LOCAL.getValue();
        else 
        	mFlag &= ~Flag.LOCAL.getValue();
	}

	@Override
	public boolean isUnread()
	{
		return (mFlag & Flag.UNREAD.getValue()) > 0;
	}

	@Override
	public void setUnread(boolean unread)
	{
		if (unread) 
			mFlag |= Flag.UNREAD.getValue();
        else 
        	mFlag &= ~Flag.UNREAD.getValue();
	}

	@Override
	public boolean isFlagged()
	{
		return (mFlag & Flag.FLAGGED.getValue()) > 0;
	}

	@Override
	public void setFlagged(boolean flagged)
	{
		if (flagged) 
			mFlag |= Flag.FLAGGED.getValue();
        else 
        	mFlag &= ~Flag.FLAGGED.getValue();
	}

	@Override
	public boolean isAnswered()
	{
		return (mFlag & Flag.ANSWERED.getValue()) > 0;
	}

	@Override
	public void setAnswered(boolean answered)
	{
		if (answered) 
			mFlag |= Flag.ANSWERED.getValue();
        else 
        	mFlag &= ~Flag.ANSWERED.getValue();
	}

	@Override
	public boolean isForwarded()
	{
		return (mFlag & Flag.FORWARDED.getValue()) > 0;
	}
	
	@Override
	public void setForwarded(boolean forwarded)
	{
		if (forwarded) 
			mFlag |= Flag.FORWARDED.getValue();
        else 
        	mFlag &= ~Flag.FORWARDED.getValue();
	}
	
	@Override
	public boolean isDeleted()
	{
		return (mFlag & Flag.DELETED.getValue()) > 0;
	}
	
	@Override
	public void setDeleted(boolean deleted)
	{
		if (deleted) 
			mFlag |= Flag.DELETED.getValue();
        else 
        	mFlag &= ~Flag.DELETED.getValue();
	}

	/**
	 * 判断邮件是否已经下载，或者是否已经在本地
	 */
	@Override
	public boolean isDownloaded()
	{
		return (mFlag & Flag.DOWNLOADED.getValue()) > 0;
	}
	
	@Override
	public void setDownloaded(boolean downloaded)
	{
		if (downloaded) 
			mFlag |= Flag.DOWNLOADED.getValue();
        else 
        	mFlag &= ~Flag.DOWNLOADED.getValue();
	}

	@Override
	public boolean isChanged()
	{
		return mIsChanged;
	}

	@Override
	public void setChanged(boolean changed)
	{
		mIsChanged = changed;
	}
	
	@Override
	public boolean isPartial()
	{
		return mIsPartial;
	}
	
	@Override
	public void setPartial(boolean partial)
	{
		mIsPartial = partial;
	}

	@Override
	public long getReadCount()
	{
		return mReadCount;
	}
	
	@Override
	public void setReadCount(long read)
	{
		mReadCount = read;
	}

	@Override
	public List<MailAddress> getRead()
	{
		return mRead;
	}
	
	@Override
	public void setRead(List<MailAddress> read)
	{
		mRead = read;
	}
	
	/**
	 * Despite the name, this returns the stored string unchanged rather than a boolean; the
	 * constructors other than the full one store "0".
	 */
	@Override
	public String isNotShowInfo() {
		return mNotShowInfo;
	}

	@Override
	public void setNotShowInfo(String notShowInfo) {
		mNotShowInfo = notShowInfo;
	}

	@Override
	public boolean isLanMail() {
		return mIsLanMail;
	}
	
	@Override
	public void setLanMail(boolean IsLanMail)
	{
		mIsLanMail = IsLanMail;
	}
	
	@Override
	public boolean isReceiptmail() {
		return mIsReceiptMail;
	}
	
	@Override
	public void setReceiptmail(boolean IsReceiptMail)
	{
		mIsReceiptMail = IsReceiptMail;
	}
	
	@Override
	public boolean Receiptedmailinfo() {
		return mReceiptedMailInfo;
	}
	
	@Override
	public void setReceiptedmailinfo(boolean ReceiptedMailInfo)
	{
		mReceiptedMailInfo = ReceiptedMailInfo;
	}
	
	@Override
	public String getMailencryptType(){
		return mtype;
	}
	

	@Override
	public void setMailencryptType(String mtype){
		this.mtype = mtype;
	}

	@Override
	public String getMailCalenderidString() {
		return mMailcaldavid;
	}

	@Override
	public void setMailCalenderidString(String mailcaldavid) {
		this.mMailcaldavid = mailcaldavid;
	}

	@Override
	public String getMailType() {
		return mMailType;
	}

	@Override
	public void setMailType(String type) {
		mMailType = type;
	}
	
	public static String generateAddressString(List<MailAddress> addresses)
	{
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < addresses.size(); i++)
		{
			MailAddress tmp = addresses.get(i);
			if (i != 0)
				ret.append(";;");
			ret.append("\"" + tmp.getName() + "\"<" + tmp.getAddress() + ">");
		}
		return ret.toString();
	}
	
	public static List<MailAddress> parseAddressString(String addressesStr)
    {
        // Uses the same ";;" separator that generateAddressString writes, so its output can be
        // parsed back here.
        return parseAddressString(addressesStr, ";;");
    }

    public static List<MailAddress> parseAddressString(String addressesStr, String splitStr)
    {
        // splitStr goes to String.split as a regular expression, so a separator with
        // metacharacters such as "|" needs escaping. Null or empty input yields an empty list. A
        // trailing separator adds no entry, because split drops trailing empty strings.
        if (addressesStr != null && addressesStr.length() > 0)
        {
            String[] arrayStr = addressesStr.split(splitStr);
            List<String> addressesList = new ArrayList<String>();
            for (String address : arrayStr)
                addressesList.add(address);
            return parseAddresses(addressesList);
        }
        else
            return new ArrayList<MailAddress>();
    }

    private static MailAddress parseAddress(String inAddress)
    {
        String name = null;
        String address = null;

        if (inAddress != null)
        {
            String[] parts = inAddress.split("[<>]");
            name = parts[0].trim();
            if (name.matches("^\".*\"$")) {
                name = name.substring(1, name.length() - 1);
            }
            if (parts.length == 1) // situation: xxx@gmail.com
            {
                if (StringUtils.isEmail(name)) {
                    address = name;
                    name = "";
                }
            } else if (parts.length > 1) // situation: "xxx" <
                // xxx@gmail.com>
            {
                if (StringUtils.isEmail(parts[1].trim()))
                    address = parts[1].trim();
            }
        }
        
        // Only the address is lowercased; names keep their case. A null input still returns a
        // bean, with both name and address null.
        address = address != null ? address.toLowerCase() : address;
        return new MailAddressBean(name, address);
    }

    public static List<MailAddress> parseAddresses(List<String> inAddresses)
    {
        // A null list gives an empty result. Every input string yields one bean, even one that is
        // not parsable, so the output size always equals the input size.
        List<MailAddress> outAddresses = new ArrayList<MailAddress>();
        if (inAddresses != null)
        {
            for (String address : inAddresses)
                outAddresses.add(parseAddress(address));
        }
        return outAddresses;
    }

	public static String parseSubject(String inSubject)
    {
        // The subject is trimmed. Null or all-blank text is replaced by the localized no-subject
        // string, which needs the MailChatApplication instance.
        String outSubject = null;
        if (inSubject != null)
        {
            outSubject = inSubject.trim();
            if (outSubject.length() == 0)
                outSubject = MailChatApplication.getInstance().getString(R.string.mc_error_mail_without_subject);
        } 
        else 
        {
            outSubject = MailChatApplication.getInstance().getString(R.string.mc_error_mail_without_subject);
        }
        return outSubject;
    }

    public static String parsePreview(String previewFromServer, String plain, String html)
    {
        String outPreview = null;

        // A non-empty server preview wins even if it is only spaces. "   " is then trimmed to
        // blank and turned into the no-preview string, without falling back to plain or html.
        if (previewFromServer != null && previewFromServer.length() > 0)
            outPreview = previewFromServer;
        else
        {
            if (plain != null && plain.length() > 0)
                outPreview = plain;

            // html is converted to text only when plain gave nothing. For example, a null plain
            // with html "<p>Hi</p>" previews whatever HtmlConverter.htmlToText returns.
            if ((outPreview == null || outPreview.length() == 0) 
                    && html != null && html.length() > 0) 
            {
                outPreview = HtmlConverter.htmlToText(html);
            }
        }

        if (outPreview != null)
        {
            // Only "\n" is replaced, so "Hi\nthere " becomes "Hi there" after the trim. A "\r"
            // inside the text is kept.
            outPreview = outPreview.replaceAll("\n", " ");
            outPreview = outPreview.trim();

            // A preview that is blank after trimming, or a null one, becomes the localized
            // no-preview string. That string too is then cut to 100 characters.
            if (outPreview.length() == 0)
                outPreview = MailChatApplication.getInstance().getString(R.string.mc_error_mail_without_preview);
        }
        else 
            outPreview = MailChatApplication.getInstance().getString(R.string.mc_error_mail_without_preview);

        // 预览文字最多保留100个字符
        if (outPreview.length() > 100) {
            outPreview = outPreview.substring(0, 100);
        }
        return outPreview;
    }
}
