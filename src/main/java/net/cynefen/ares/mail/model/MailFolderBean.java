package net.cynefen.ares.mail.model;

import com.c35.mtd.pushmail.beans.C35Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a mail folder
 * 
 */
public class MailFolderBean implements MailFolder {
	/**
	 * Folder in a tree. The parent is linked through setParent and children through addChild, and
	 * neither call updates the other side. The parent links must not form a cycle, or getPath,
	 * isVisible and getDepth never finish.
	 */
	private long mId;
	private MailFolder mParent;
	private Type mType;
	private String mName;
	private String mPath;
	private String mMaId;
	private long mFlag;
	private int mUnreadCount;
	private long mLastRefreshTime;
	private C35Folder mMaFolder;
	private List<MailFolder> mChildren;
	/**
	 * Folders start expanded, so a new child is visible as soon as all its ancestors are visible.
	 */
	private boolean open = true;

	/**
	 * Constructs a mail folder
	 * 
	 * @param Id
	 *            id of the folder
	 * @param type
	 *            {@link Type} of the folder
	 * @param name
	 *            name of the folder
	 * @param path
	 *            path of the folder
	 * @param maId
	 *            id of the representing {@link C35Folder}
	 * @param flag
	 *            the folder flag
	 */
	public MailFolderBean(long Id, Type type, String name, String path, String maId,
			long flag) {
		mId = Id;
		mParent = null;
		mChildren = new ArrayList<MailFolder>();
		mType = type;
		mName = name;
		mPath = path;
		mMaId = maId;
		mFlag = flag;
	}

	/**
	 * Constructs a mail folder
	 * 
	 * @param id
	 *            id of the folder
	 * @param type
	 *            {@link Type} of the folder
	 * @param path
	 *            path of the folder
	 * @param folder
	 *            a {@link C35Folder} object
	 */
	public MailFolderBean(long id, Type type, String path, C35Folder folder) {
		// Delegating first creates the child list. The folder must be non-null, because the name
		// and id are then taken from it. The flag stays 0.
		this(id, type, DEFAULT_NAME, path, DEFAULT_MA_ID, 0);
		mMaFolder = folder;
		mName = mMaFolder.getFolderName();
		mMaId = mMaFolder.getFolderId();
	}

	/**
	 * @return Returns the mId.
	 */
	public long getId() {
		return mId;
	}

	/**
	 * @return Returns the mParent.
	 */
	public MailFolder getParent() {
		return mParent;
	}

	public void setParent(MailFolder parent) {
		mParent = parent;
	}

	/**
	 * @return Returns the type.
	 */
	public Type getType() {
		return mType;
	}

	/**
	 * Sets the type
	 * 
	 * @param type
	 *            a {@link net.cynefen.ares.mail.model.MailFolder.Type}
	 */
	public void setType(Type type) {
		mType = type;
	}

	/**
	 * @return Returns the folder name.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the name
	 * @param name
	 *            a name
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * @return Returns the mPath.
	 */
	public String getPath() {
		// For OUTBOX this fixed literal replaces the stored path on every call, whatever path the
		// constructor was given.
		if(mType==Type.OUTBOX) mPath = "待发送"; 
		// An empty path is built once from the names of the ancestors and then cached. For
		// example, parent "Inbox" with child "Work" gives "Inbox.Work". A later setName or
		// setParent does not change a cached path, and a null name throws here.
		if (mPath == null || mPath.length() == 0) {
			StringBuffer buff = new StringBuffer(mName);
			MailFolder parent = this.mParent;
			while (parent != null) {
				buff.insert(0, parent.getName() + ".");
				parent = parent.getParent();
			}
			mPath = buff.toString();
		}
		return mPath;
	}

	/**
	 * @return Returns the mai folder id.
	 * @see C35Folder
	 */
	public String getMaId() {
		return mMaId;
	}

	/**
	 * @return folder details flag
	 * @see C35Folder
	 */
	public long getFlag() {
		return mFlag;
	}

	/**
	 * @return the unread count
	 */
	public int getUnreadCount() {
		return mUnreadCount;
	}

	/**
	 * @param unreadCount
	 *            to set the unreadCount to
	 */
	public void setUnreadCount(int unreadCount) {
		mUnreadCount = unreadCount;
	}

	/**
	 * @return the last refresh time
	 */
	public long getLastRrefreshTime() {
		return mLastRefreshTime;
	}

	/**
	 * @param lastRrefreshTime
	 *            the last refresh time
	 */
	public void setLastRefreshTime(long lastRrefreshTime) {
		mLastRefreshTime = lastRrefreshTime;
	}

	/**
	 * @return represented {@link C35Folder}
	 */
	public C35Folder getMaFolder() {
		return mMaFolder;
	}

	public List<MailFolder> getChildren() {
		return mChildren;
	}

	public void addChild(MailFolder folder) {
		mChildren.add(folder);
	}

	@Override
	public boolean hasChild() {

		return getChildren() != null && getChildren().size() > 0;
	}

	@Override
	public boolean isVisible() {
		// if this folder is the top most item, it is visible
		if (getParent() == null) {
			return true;
		}

		// otherwise it is visible only if the parent is visible and open
		return getParent().isVisible() && getParent().isOpen();

	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public void toggleOpenState() {
		if (isOpen()) {
			close();
		} else {
			open();
		}

	}

	/**
	 * Returns the depth of this folder.
	 * 
	 */
	public int getDepth() {

		if (getParent() == null) {
			return 0;
		} else {
			// Counts the ancestors: a top-level folder is 0 and its child is 1.
			return getParent().getDepth() + 1;
		}
	}
}
