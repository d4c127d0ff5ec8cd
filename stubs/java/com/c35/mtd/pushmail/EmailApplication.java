// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail;

import android.content.Context;

public class EmailApplication {
    /** The vendor client starts nothing here: there is no push-mail server to reach. */
    public static void init(Context context) {
    }
}
