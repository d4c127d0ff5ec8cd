// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.command.request;

public class GetIdsByIdRequest extends BaseRequest {
    /** Which side of the reference id to list: older mails. */
    public enum GetIdsType {
        OLD
    }
}
