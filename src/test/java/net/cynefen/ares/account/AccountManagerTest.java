/*
 * Exercises the shared account store. A listener registered through addCallback records change and
 * delete notices while an account is added twice, looked up by email, made default and deleted. A
 * second test covers the static list of saved login emails, which keeps each address once, in the
 * order first added.
 */
package net.cynefen.ares.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.config.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void addsFindsSetsDefaultAndDeletesTellingListeners() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.getInstance(context);
        // Notices are appended as they arrive, so the final assertion also checks that the change
        // came before the delete.
        final List<String> told = new ArrayList<>();
        manager.addCallback(new AccountManagerListener() {
            @Override
            public void changeAccount(Account account) {
                told.add("change " + account.getEmail());
            }

            @Override
            public void deleteAccount(Account account) {
                told.add("delete " + account.getEmail());
            }
        });

        // Counted first because the instance is shared and may already hold accounts, so only
        // growth by one is checked.
        int before = manager.getAllAccounts().size();
        Account account = new Account(context, "amt@umail.test");
        account.setPassword("first");
        ServerConfig config = new ServerConfig();
        config.setImap(new Item("imap.umail.test", 993, 2));
        account.setConfig(config);
        manager.addAccount(account);
        // Adding the same email again with a new password must replace the stored entry: the count
        // grows by one, not two, and the lookup returns "second".
        account.setPassword("second");
        manager.addAccount(account);

        Account found = manager.getAccountByEmail("amt@umail.test");
        assertEquals(before + 1, manager.getAllAccounts().size());
        assertEquals("second", found.getPassword());
        assertEquals("imap.umail.test", found.getConfig().getImap().getHost());

        manager.setDefaultAccount(found);
        assertEquals("amt@umail.test", manager.getDefaultAccount().getEmail());

        // The final list holds exactly one change and one delete notice, so neither addAccount
        // call may raise a notice.
        manager.deleteAccount(found);
        assertNull(manager.getAccountByEmail("amt@umail.test"));
        assertEquals(Arrays.asList("change amt@umail.test", "delete amt@umail.test"), told);
    }

    @Test
    public void savedLoginEmailsKeepEachAddressOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.setDataList(context, "amt@umail.test");
        AccountManager.setDataList(context, "bob@umail.test");
        // The repeated first address is not appended again, and it keeps its first position ahead
        // of bob.
        AccountManager.setDataList(context, "amt@umail.test");
        assertEquals(Arrays.asList("amt@umail.test", "bob@umail.test"), AccountManager.getDataList(context));

        AccountManager.removeSavedEmail(context, "amt@umail.test");
        assertEquals(Arrays.asList("bob@umail.test"), AccountManager.getDataList(context));
    }
}
