// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.command.response;

import com.c35.mtd.pushmail.beans.MailStatusObj;

import java.util.List;

public class GetMailsStatusResponse extends BaseResponse {
    private List<MailStatusObj> mMailStatusObjs;

    public List<MailStatusObj> getMailStatusObjs() {
        return mMailStatusObjs;
    }
}
