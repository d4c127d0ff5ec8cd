// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.command.response;

public class GetFolderListResponse extends BaseResponse {
    /** Which folders to list: the user-defined ones. */
    public enum GetFolderType {
        SELFDEFINED
    }
}
