// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.beans;

import java.util.List;

public class MailObj {
    private String mMailId;
    private List<StatusObj> mStatusObjs;

    public void setMailId(String mailId) {
        mMailId = mailId;
    }

    public void setStatusObjs(List<StatusObj> statusObjs) {
        mStatusObjs = statusObjs;
    }
}
