package net.cynefen.ares.account.listener;

import net.cynefen.ares.account.Account;

/**
 * Told by AccountManager about account changes. Every method does nothing here; listeners
 * override the ones they need.
 */
public class AccountManagerListener {

    /**
     * The default account is now this one.
     */
    public void changeAccount(Account account) {
    }

    /**
     * This account was deleted.
     */
    public void deleteAccount(Account account) {
    }

    public void syncUserInfoSuccess(Account account) {
    }

    public void updateUserInfoSuccess(Account account) {
    }

    public void updateUserInfoFail(Account account) {
    }

    public void updateUserAvatarSuccess(Account account) {
    }

    public void updateUserAvatarFail(Account account) {
    }
}
