// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.store;

import com.c35.mtd.pushmail.exception.MessagingException;

public abstract class Store {
    /** There is no push-mail server to open a store on. */
    public static Store getInstance(String uri) throws MessagingException {
        throw new MessagingException("35 cloud push-mail store is not available: " + uri);
    }
}
