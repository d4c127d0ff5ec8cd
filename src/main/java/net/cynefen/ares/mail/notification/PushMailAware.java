package net.cynefen.ares.mail.notification;

import net.cynefen.ares.account.Account;

/**
 * Told when a new mail was pushed for an account.
 */
public interface PushMailAware {
    void onPushMail(Account account);
}
