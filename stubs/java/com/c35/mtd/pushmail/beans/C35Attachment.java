// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.beans;

public class C35Attachment {
    private String mId;
    private String mFileName;
    private long mFileSize;
    private String mCid;
    private String mMailId;
    private String mPath;
    private int mDownState;
    private int mType;
    private String mSourceMessageUid;
    private String mSourceAttachmentId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public String getCid() {
        return mCid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setMailId(String mailId) {
        mMailId = mailId;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setDownState(int downState) {
        mDownState = downState;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setSourceMessageUid(String sourceMessageUid) {
        mSourceMessageUid = sourceMessageUid;
    }

    public void setSourceAttachmentId(String sourceAttachmentId) {
        mSourceAttachmentId = sourceAttachmentId;
    }
}
