// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.util;

public class MailUtil {
    /** No vendor domain mapping is known here, so the address is kept as it is. */
    public static String convert35CNToChinaChannel(String email) {
        return email;
    }
}
