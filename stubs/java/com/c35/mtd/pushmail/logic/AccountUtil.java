// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.logic;

import android.content.Context;

import com.c35.mtd.pushmail.beans.Account;
import com.c35.mtd.pushmail.exception.MessagingException;

public class AccountUtil {
    public AccountUtil(Context context, String email, String password, Account account,
                       boolean isNew, String tag, boolean showDialog) {
        // Context, tag and dialog flag serve the vendor's login dialogs, which are not shown here.
    }

    /** The server details come from the vendor's proxy service, which is not reachable here. */
    public static void getProxyDomainToAccountFromDP(String email, String password, Account account)
            throws MessagingException {
        throw new MessagingException("35 cloud proxy service is not available");
    }

    public void save2SharedPreferences(Account account) {
        C35AccountManager.getInstance().save(account);
    }
}
