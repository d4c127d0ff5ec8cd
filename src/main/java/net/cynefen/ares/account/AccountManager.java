/*
 * Keeps the app's accounts in an ORMLite table opened through DBHelper and tracks which one is the
 * default. The constructor registers the Account and LocalContact table classes with DBHelper
 * before fetching the Account DAO, so onCreate can build both tables when the database file is
 * new. Lookups and upserts are keyed by the email column, and failures are printed and turn into
 * null or no-op results. Choosing or deleting an account notifies the registered
 * AccountManagerListener callbacks, and setDefaultAccount also points PathUtil and Secret at that
 * account. A separate static list of login emails lives in SharedPreferences as a JSON array.
 */
package net.cynefen.ares.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.base.BaseFrameworkController;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.util.PathUtil;

import org.apache.commons.lang3.StringUtils;

public class AccountManager extends BaseFrameworkController<AccountManagerListener> {

    private static String LOG_TAG = AccountManager.class.getSimpleName();

    public static final String KEY_DEFAULT_ACCOUNTEMAIL = "defaultAccountEmail";

    private Context mContext;

    private static AccountManager instance;

    private Dao userDao;

    /**
     * Table classes handed to DBHelper; onCreate creates tables in this order.
     */
    List list;

    public AccountManager(Context context) {
        mContext = context;
        try {
            list = new ArrayList();
            list.add(Account.class);
            list.add(LocalContact.class);
            // Must run before the database is first opened, because DBHelper.onCreate creates
            // tables only for classes already registered.
            DBHelper.getInstance(mContext).setTableClass(list);
            userDao = DBHelper.getInstance(mContext).getDao(Account.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
                instance = new AccountManager(context);
        }

        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Upserts by email: when a row with the same email exists, its id is copied onto the argument
     * so createOrUpdate overwrites that row instead of inserting a second one. Errors are printed
     * and the call returns normally.
     */
    public synchronized void addAccount(Account account) {
        QueryBuilder q = userDao.queryBuilder();

        try {
            q.where().eq("email", account.getEmail());

            Account acc = (Account) q.queryForFirst();

            if (acc != null) {
                account.setId(acc.getId());
            }

            userDao.createOrUpdate(account);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public synchronized List<Account> getAllAccounts() {
        List<Account> accounts = null;
        try {
            accounts = userDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accounts;
    }

    /**
     * A blank or null email skips the query and returns null; if several rows share an email, the
     * first row the query yields is returned.
     */
    public synchronized Account getAccountByEmail(String email) {
        Account acc = null;
        if (StringUtils.isNotBlank(email)) {
            QueryBuilder q = userDao.queryBuilder();
            try {
                q.where().eq("email", email);

                acc = (Account) q.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return acc;
    }

    /**
     * The account with this uuid, or null.
     */
    public synchronized Account getAccount(String uuid) {
        try {
            return (Account) userDao.queryBuilder().where().eq("uuid", uuid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Listeners are told of the deletion even when the delete itself threw.
     */
    public synchronized void deleteAccount(Account account) {
        try {
            userDao.delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<AccountManagerListener> allCallbacks = getCallbacks(null);
        for (AccountManagerListener callback : allCallbacks) {
            callback.deleteAccount(account);
        }
    }

    /**
     * Same delete as deleteAccount, but no listener is notified.
     */
    public synchronized void deleteAccountAll(Account account) {
        try {
            userDao.delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the email that setDefaultAccount saved in GMMKV and loads that row; PathUtil is
     * pointed at the email only when the query succeeds. Returns null when no email is stored or
     * no row matches.
     */
    public Account getDefaultAccount() {
        Account acc = null;

        String email = GMMKV.decodeString(KEY_DEFAULT_ACCOUNTEMAIL, null);
        if (StringUtils.isNotBlank(email)) {
            QueryBuilder q = userDao.queryBuilder();
            try {
                q.where().eq("email", email);

                acc = (Account) q.queryForFirst();

                PathUtil.getInstance().setEmail(email);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return acc;
    }

    /**
     * set default account as current account
     *
     * @param account
     */
    public void setDefaultAccount(Account account) {
        PathUtil.getInstance().setEmail(account.getEmail());

        // Accounts with a node host are keyed in Secret by that host, so accounts on the same node
        // host resolve to the same stored secret.
        if (StringUtils.isNotBlank(account.getNodeHost())) {
            Secret.getInstance().setEmail(account.getNodeHost());
        } else {
            Secret.getInstance().setEmail(account.getEmail());
        }

        // This stored email is what getDefaultAccount reads back later.
        GMMKV.encode(KEY_DEFAULT_ACCOUNTEMAIL, account.getEmail());
        account.saveOrUpdate();

        //notify to re-init accountInfo
        List<AccountManagerListener> allCallbacks = getCallbacks(null);
        for (AccountManagerListener callback : allCallbacks) {
            callback.changeAccount(account);
        }
    }

    /**
     * Adds this address to the stored list of login emails, once.
     */
    public static void setDataList(Context context, String mEmail) {
        SharedPreferences spf = context.getSharedPreferences("accountEmail", Context.MODE_PRIVATE);
        List<String> datalist = getDataList(context);
        SharedPreferences.Editor editor = spf.edit();

        // contains uses equals, so differently cased addresses are kept as separate entries.
        if (!datalist.contains(mEmail)) datalist.add(mEmail);

        if (datalist.size() <= 0)
            return;

        Gson gson = new Gson();
        editor.putString("accountemail", gson.toJson(datalist));
        editor.commit();
    }

    /**
     * Returns an empty list when nothing is stored yet; otherwise the list Gson parses from the
     * stored JSON array.
     */
    public static List<String> getDataList(Context context) {
        SharedPreferences spf = context.getSharedPreferences("accountEmail", Context.MODE_PRIVATE);
        List<String> datalist = new ArrayList<>();
        String strJson = spf.getString("accountemail", null);

        if (null == strJson) {
            return datalist;
        }

        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<String>>() {
        }.getType());

        return datalist;

    }

    public static void removeSavedEmail(Context context, String mail) {
        SharedPreferences spf = context.getSharedPreferences("accountEmail", Context.MODE_PRIVATE);
        List<String> datalist = new ArrayList<>();
        String strJson = spf.getString("accountemail", null);

        if (null == strJson) {
            return;
        }

        Gson gson = new Gson();
        List<String> datalist_new = gson.fromJson(strJson, new TypeToken<List<String>>() {
        }.getType());
        // Removes only the first matching entry; an absent address leaves the list unchanged.
        datalist_new.remove(mail);

        String Jsons = gson.toJson(datalist_new);
        SharedPreferences.Editor editor = spf.edit();

        // clear drops every key in the accountEmail preferences file, then the filtered list is
        // written back as its only entry.
        editor.clear();
        editor.commit();
        editor.putString("accountemail", Jsons);
        editor.commit();
    }
}
