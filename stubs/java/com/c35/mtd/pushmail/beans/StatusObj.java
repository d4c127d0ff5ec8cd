// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.beans;

/** One status change of a mail (status id and value) at a given time. */
public class StatusObj {
    private long mOperateTime;
    private int mStatusId;
    private String mStatusValue;

    public void setOperateTime(long operateTime) {
        mOperateTime = operateTime;
    }

    public void setStatusId(int statusId) {
        mStatusId = statusId;
    }

    public void setStatusValue(String statusValue) {
        mStatusValue = statusValue;
    }
}
