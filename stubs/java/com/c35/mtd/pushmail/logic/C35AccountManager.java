// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.logic;

import com.c35.mtd.pushmail.beans.Account;

import java.util.ArrayList;
import java.util.List;

/** Keeps the push-mail accounts saved in this process. */
public class C35AccountManager {
    private static final C35AccountManager sInstance = new C35AccountManager();

    private final List<Account> mAccounts = new ArrayList<>();

    public static C35AccountManager getInstance() {
        return sInstance;
    }

    public synchronized List<Account> getAccountsFromSP() {
        return new ArrayList<>(mAccounts);
    }

    synchronized void save(Account account) {
        mAccounts.remove(account);
        mAccounts.add(account);
    }

    public synchronized void remove(Account account) {
        mAccounts.remove(account);
    }
}
