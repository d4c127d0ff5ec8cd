// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.exception;

public class MessagingException extends Exception {
    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
