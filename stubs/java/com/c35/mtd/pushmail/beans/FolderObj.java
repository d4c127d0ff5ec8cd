// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.beans;

import java.util.List;

public class FolderObj {
    private String mFolderId;
    private List<MailObj> mMailObjs;

    public void setFolderId(String folderId) {
        mFolderId = folderId;
    }

    public void setMailObjs(List<MailObj> mailObjs) {
        mMailObjs = mailObjs;
    }
}
