// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.beans;

import java.util.List;

/** A mail as the push-mail server sends and receives it; addresses are "name"<email> strings. */
public class C35Message {
    private String mMailId;
    private String mSendTime;
    private String mFrom;
    private String mReplyTo;
    private List<String> mTo;
    private List<String> mCc;
    private List<String> mBcc;
    private String mSubject;
    private String mPreview;
    private String mPlainText;
    private String mPlainTextCharset;
    private String mHyperText;
    private String mHyperTextCharset;
    private List<C35Attachment> mAttachs;
    private int mRead;
    private int mImportantFlag;
    private String mReply = "";
    private int mDeliveredReadCount;
    private List<String> mDeliveredReadUsers;
    private int mMailType;

    public String getMailId() {
        return mMailId;
    }

    /** "yyyy-MM-dd HH:mm" */
    public String getSendTime() {
        return mSendTime;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getReplyTo() {
        return mReplyTo;
    }

    public List<String> getTo() {
        return mTo;
    }

    public void setTo(List<String> to) {
        mTo = to;
    }

    public List<String> getCc() {
        return mCc;
    }

    public void setCc(List<String> cc) {
        mCc = cc;
    }

    public List<String> getBcc() {
        return mBcc;
    }

    public void setBcc(List<String> bcc) {
        mBcc = bcc;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getPreview() {
        return mPreview;
    }

    public String getPlainText() {
        return mPlainText;
    }

    public void setPlainText(String plainText) {
        mPlainText = plainText;
    }

    public void setPlainTextCharset(String charset) {
        mPlainTextCharset = charset;
    }

    public String getHyperText() {
        return mHyperText;
    }

    public void setHyperText(String hyperText) {
        mHyperText = hyperText;
    }

    public void setHyperTextCharset(String charset) {
        mHyperTextCharset = charset;
    }

    public List<C35Attachment> getAttachs() {
        return mAttachs;
    }

    public void setAttachs(List<C35Attachment> attachs) {
        mAttachs = attachs;
    }

    public int getAttachSize() {
        return mAttachs == null ? 0 : mAttachs.size();
    }

    public int getRead() {
        return mRead;
    }

    public int getImportantFlag() {
        return mImportantFlag;
    }

    /** Reply marker; empty when the mail was not answered. */
    public String getReply() {
        return mReply;
    }

    public int getDeliveredReadCount() {
        return mDeliveredReadCount;
    }

    public List<String> getDeliveredReadUsers() {
        return mDeliveredReadUsers;
    }

    /** 1 = recalled by the sender. */
    public int getMailType() {
        return mMailType;
    }
}
