/*
 * Callbacks for a login flow: a finished login, with or without its mail account, or a chosen
 * domain.
 */
package net.cynefen.ui.fragment;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.mail.model.MailAccount;

public interface LoginListener {
    void loginSuccess(Account account);

    void loginSuccess(MailAccount mailAccount, Account account);

    void selectDomain(String domain);

}
