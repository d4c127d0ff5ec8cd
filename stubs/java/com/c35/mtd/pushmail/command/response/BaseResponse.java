// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.command.response;

import com.c35.mtd.pushmail.exception.MessagingException;

/** A server reply; subclasses parse commandMessage after calling initFeild. */
public abstract class BaseResponse {
    protected String commandMessage;
    /** Result code of the command, set by the subclass that parses the reply (0 = ok). */
    protected int status;

    public void initFeild(String message) throws MessagingException {
        if (message == null) {
            throw new MessagingException("empty response");
        }
        commandMessage = message;
    }

    public int getStatus() {
        return status;
    }
}
