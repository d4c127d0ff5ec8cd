// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.beans;

import java.util.List;

/** Status of one mail as the server reports it. */
public class MailStatusObj {
    private String mMailId;
    private int mRead;
    private int mImportantFlag;
    private int mReplyFlag;
    private int mDeliveredReadCount;
    private List<String> mDeliveredReadUsers;

    public String getMailId() {
        return mMailId;
    }

    public int getRead() {
        return mRead;
    }

    public int getImportantFlag() {
        return mImportantFlag;
    }

    public int getReplyFlag() {
        return mReplyFlag;
    }

    public int getDeliveredReadCount() {
        return mDeliveredReadCount;
    }

    public List<String> getDeliveredReadUsers() {
        return mDeliveredReadUsers;
    }
}
