/*
 * Removes one account's cached data when the framework asks through the CleanUserCache interface.
 * The lazily created singleton needs init to supply a Context before cleanCacheWithEmail runs,
 * because that context is what it hands to AccountManager.getInstance.
 */
package net.cynefen.ares.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.account.CleanUserCache;
import net.cynefen.ares.framework.mmkv.GMMKV;

public class CleanAccountData implements CleanUserCache<Account> {

    private Context mContext;

    private static  CleanAccountData instance;

    public static synchronized CleanAccountData getInstance(){
        if (instance == null){
            instance = new CleanAccountData();
        }

        return instance;
    }

    public void init(Context context){
        mContext = context;
    }

    /**
     * called when that account to be remove
     *
     * @param userInfo
     */
    @Override
    public void cleanCacheWithEmail(Account userInfo) {
        List<Account> account = new ArrayList<>();

        account.addAll(AccountManager.getInstance(mContext).getAllAccounts());

        // Deleting through AccountManager means its listeners receive deleteAccount for this
        // account.
        AccountManager.getInstance(mContext).deleteAccount(userInfo);

        account.remove(userInfo);

        GMMKV.remove("");

        account.size();
    }

    /**
     * called when all account has to been removed
     */
    @Override
    public void cleanCacheForAll() {

    }
}
