/*
 * Declares the contract for a node in a tree of mail folders. Each node has its identity, type,
 * path and flag, its parent and children, an open or closed display state, an unread count, a last
 * refresh time and the C35Folder it is linked to. Type converts the stored integers to folder
 * roles and back, and Flag gives folder flag values as long bits.
 */
package net.cynefen.ares.mail.model;

import com.c35.mtd.pushmail.beans.C35Folder;

import java.util.List;

public interface MailFolder
{
	long        DEFAULT_ID        = 0;
	String      DEFAULT_MA_ID     = null;
	String      DEFAULT_NAME      = null;
	String      DEFAULT_PATH      = null;
	long        DEFAULT_FLAG      = 0;
	long        DEFAULT_PARENT_ID= 0;
	int         DEFAULT_TYPE      = 0;
	
	/**
	 * Outbox path constant; its text is the Chinese word for "to be sent".
	 */
	String     DEFAULT_OUTBOX_PATH = "待发送";
	
	enum Flag
	{
		/**
		 * NORMAL is the only flag, and its value of 0 sets no bit.
		 */
		NORMAL(0);
		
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
	
	enum Type
	{
		NORMAL(0),
		INBOX(1),
		OUTBOX(2),
		SENT(3),
		DRAFT(4),
		TRASH(5),
		SPAM(6),
		NOTICE(7);
		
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
		 * Values outside 1 to 7, including 0 and negatives, map to NORMAL. So
		 * getTypeByValue(t.getValue()) returns t for every Type, and an unknown stored value falls
		 * back to a normal folder.
		 */
		public static Type getTypeByValue(int value)
		{
			switch (value)
			{
			case 1:
					return INBOX;
			case 2:
					return OUTBOX;
			case 3:
					return SENT;
			case 4:
					return DRAFT;
			case 5:
					return TRASH;
			case 6:
					return SPAM;
			case 7:
					return NOTICE;
			default :
					return NORMAL;
			}
		}
	}
	
	long getId();
	long getFlag();
	String getMaId();
	Type getType();
	String getName();
	String getPath();
	MailFolder getParent();

	void setName(String name);
	void setType(Type type);
	void addChild(MailFolder child);

	boolean hasChild();
	boolean isOpen();
	boolean isVisible();
	int getDepth(); 
	List<MailFolder> getChildren();
	
	void toggleOpenState();

	void open();

	void close();

	void setParent(MailFolder parent);

	int getUnreadCount();

	void setUnreadCount(int unreadCount);

	void setLastRefreshTime(long l);

	long getLastRrefreshTime();

	C35Folder getMaFolder();
}
