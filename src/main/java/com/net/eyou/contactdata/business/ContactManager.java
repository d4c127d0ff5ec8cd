/*
 * Provides the application's contact layer as one shared instance: a façade over per-account
 * ContactRepository storage, a server Protocol client and a fixed pool of twenty worker threads.
 * Most operations exist twice. One form calls the repository directly on the caller's thread; the
 * other wraps that same call in a Runnable, submits it to mThreadPool and reports through a
 * callback. Adds, updates, deletes and server syncs then push change events to registered
 * ContactInfoListener objects. init must store a Context before getInstance is first called,
 * because the constructor and every repository lookup read the static sContext. Framework entry
 * points take an account email string, resolve it through AccountManager, and return empty results
 * or do nothing when no account matches.
 */
package com.net.eyou.contactdata.business;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.net.eyou.contactdata.business.callback.AddNewContactCallback;
import com.net.eyou.contactdata.business.callback.DeleteContactCallback;
import com.net.eyou.contactdata.business.callback.LoadEISContactCallbak;
import com.net.eyou.contactdata.business.callback.LoadImportantAndFrequentContactCallback;
import com.net.eyou.contactdata.business.callback.LoadPersonalContactCallback;
import com.net.eyou.contactdata.business.callback.LoadSameDomainContactCallback;
import com.net.eyou.contactdata.business.callback.SearchContactCallback;
import com.net.eyou.contactdata.business.callback.UpdateContactCallback;
import com.net.eyou.contactdata.business.listener.ContactInfoListener;
import com.net.eyou.contactdata.business.listener.EISInfoListener;
import com.net.eyou.contactdata.cloudcontact.ui.CloudContactActivity;
import com.net.eyou.contactdata.database.ContactRepository;
import com.net.eyou.contactdata.model.ContactInfo;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.model.ContactRemarkInfo;
import com.net.eyou.contactdata.model.GroupEntity;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.model.eis.EISNode;
import com.net.eyou.contactdata.model.eis.EISTreeHelper;
import com.net.eyou.contactdata.ui.activity.ChooseContactActivity;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.net.eyou.contactdata.ui.activity.GroupedListActivity;
import com.net.eyou.contactdata.util.StringUtil;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.ContactResultListener;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.contact.ContactManagerLock;
import net.cynefen.ares.framework.contact.callback.LoadContactCallback;
import net.cynefen.ares.framework.contact.callback.LoadMemberContactCallback;
import net.cynefen.ares.framework.contact.callback.SendInvitationEmailCallback;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide instance, reached only through getInstance. Creating it also registers it with
 * BaseContactManager, so framework code typed against the base class ends up calling this
 * implementation.
 */
public class ContactManager extends BaseContactManager {
    public static final String TAG = ContactManager.class.getSimpleName();
    /**
     * Built lazily inside getInstance while holding the ContactManagerLock class monitor, so
     * concurrent first callers still produce a single instance.
     */
    protected static ContactManager sInstance = null;
    private AccountManager mAccountManager;
    /**
     * Tracks the active account. The constructor sets it from the default account, and the account
     * listener replaces it on every switch. sendInvitationEmail uses it as the sender instead of
     * taking an account parameter.
     */
    private Account mAccount;
    private AccountManagerListener mAccountManagerListener;
    /**
     * Static and only written by init. The constructor, the SharedPreferences access and every
     * ContactRepository.getInstance call read it, so calling getInstance before init passes a null
     * Context into all of them.
     */
    private static Context sContext; //application context
    /**
     * Twenty threads that every asynchronous method shares, with no ordering between tasks. For
     * example, deleteContact followed at once by addNewContact for the same address can run in
     * either order. The constant can be used here although it is declared below, because a static
     * final int is a compile-time constant.
     */
    private final ExecutorService mThreadPool = Executors.newFixedThreadPool(CONTACT_WORK_THREAD_COUNT);
    /**
     * Copy-on-write lists let the notify methods iterate over a snapshot while listeners are added
     * or removed. The register, remove and notify methods are also synchronized on the manager.
     */
    private List<EISInfoListener> mEISInfoListeners = new CopyOnWriteArrayList<>();
    private List<ContactInfoListener> mContactInfoListeners = new CopyOnWriteArrayList<>();
    private static final int CONTACT_WORK_THREAD_COUNT = 20;
    /**
     * Maximum number of addresses sent in one server contacts request. splitToLimit cuts 650
     * addresses into batches of 300, 300 and 50.
     */
    private static final int SYNCH_MAIL_LIST_LIMIT = 300;
    /**
     * Maximum number of addresses passed to one repository getContacts call. devidedEmails cuts
     * 2000 addresses into slices of 900, 900 and 200.
     */
    private static final int Sql_In_Arg_Group_Limit = 900;
    private static final String SHAREDPREFERENCE_FILE_AUTO_REFRESH_EIS = "SHAREDPREFERENCE_KEY_AUTO_REFRESH_EIS";
    /**
     * Key prefix for the stored refresh time. The account email is appended, so each account keeps
     * its own timestamp inside the single preferences file named above.
     */
    private static final String SHAREDPREFERENCE_KEY_AUTO_REFRESH_EIS = "SHAREDPREFERENCE_KEY_AUTO_REFRESH_EIS_";
    /**
     * Twelve hours in milliseconds: 1000 × 60 × 60 × 12 = 43,200,000.
     */
    private static final long AUTO_REFRESH_EIS_DURATION = 1000L * 60 * 60 * 12;
    /**
     * Address of the helper contact that addMailChatHelperContact inserts for the default account
     * at construction and again after each account switch.
     */
    public static final String MailchatHelperEmail = "helper@contacts.example";


    /**
     * Everything runs inside one try, so any failure is only logged and the instance is still
     * created, possibly with mAccountManager or mAccount unset. If getDefaultAccount returns null,
     * autoRefreshEisInfo throws on account.getEmail() and control reaches the catch below. By then
     * the listener is already registered.
     */
    private ContactManager(Context context) {
        try {
            final Context modleContext = context;
            mAccountManager = AccountManager.getInstance(modleContext);
            mAccount = mAccountManager.getDefaultAccount();
            // On each account switch: store the new account, queue the helper-contact insert for
            // it, and check its refresh timestamp. All three run on whatever thread AccountManager
            // uses to call changeAccount.
            mAccountManagerListener = new AccountManagerListener() {
                @Override
                public void changeAccount(Account account) {
                    super.changeAccount(account);
                    mAccount = account;
                    addMailChatHelperContact(mAccount);
                    autoRefreshEisInfo(mAccount);
                }
            };
            // The listener is registered before the first helper insert, so a switch that happens
            // during construction still goes through the same three steps.
            mAccountManager.addCallback(mAccountManagerListener);

            //添加mailchat助手
            addMailChatHelperContact(mAccount);
            // Runs on the constructing thread. Its SharedPreferences commit is synchronous, so the
            // first getInstance call includes a disk write whenever the timestamp is stale.
            autoRefreshEisInfo(mAccount);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Must call this function first.
     *
     * @param context almost is getApplicationContext()
     */
    public static void init(Context context) {
        sContext = context;
    }

    /**
     * True only when some running process both has this process's pid and is named after the
     * package. A secondary process has a different name, and a null process list from
     * ActivityManager gives false.
     */
    private static boolean isMainProcess()
    {
        ActivityManager am = ((ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = sContext.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo info : processInfos)
            {
                if (info.pid == myPid && mainProcessName.equals(info.processName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds the ContactManagerLock class monitor for both the null check and the construction. A
     * second thread waits and then receives the same object. Construction itself does no blocking
     * work beyond the preferences commit, because the helper insert is queued to the pool.
     */
    public static ContactManager getInstance() {
        synchronized (ContactManagerLock.class) {
            if (sInstance == null) {
                sInstance = new ContactManager(sContext);
                BaseContactManager.setInstance(sInstance);
            }
            return sInstance;
        }

    }

    /**
     * Compares the account's stored time with now and stores now when more than twelve hours have
     * passed. The key defaults to 0, so the first call for an account always writes. Example: a
     * value written 13 hours ago gives 46,800,000 > 43,200,000, so the timestamp is replaced. A
     * value written 11 hours ago is left as it is. Writing the timestamp is the method's only
     * effect.
     */
    public void autoRefreshEisInfo(Account account){
        //记录本次刷新时间，间隔超过AUTO_REFRESH_EIS_DURATION才更新
        SharedPreferences sharedPreferences = sContext.getSharedPreferences(SHAREDPREFERENCE_FILE_AUTO_REFRESH_EIS,Context.MODE_PRIVATE);
        long lastRefreshSuccessTime = sharedPreferences.getLong(SHAREDPREFERENCE_KEY_AUTO_REFRESH_EIS + account.getEmail(),0);

        long nowTime = System.currentTimeMillis();

        if(nowTime - lastRefreshSuccessTime > AUTO_REFRESH_EIS_DURATION) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(SHAREDPREFERENCE_KEY_AUTO_REFRESH_EIS + account.getEmail(), nowTime);
            // commit writes synchronously on the calling thread, which can be the constructing
            // thread or the account listener's thread.
            editor.commit();
        }
    }

    /**
     * Builds a wrapper with send count 1 and a remark marked important, both under the helper
     * address. It goes through the asynchronous addNewContact with no callback, so when the helper
     * already exists the contactExists check in addNewContactSync skips it silently.
     */
    private void addMailChatHelperContact(Account currentAccount) {
        ContactInfoWrapper wrapper = new ContactInfoWrapper();
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setEmail(MailchatHelperEmail);
        contactInfo.setSendCount(1);
        wrapper.contactInfo = contactInfo;
        ContactRemarkInfo contactRemarkInfo = new ContactRemarkInfo();
        contactRemarkInfo.setEmail(MailchatHelperEmail);
        contactRemarkInfo.setImportant(true);
        wrapper.remarkInfo = contactRemarkInfo;
        addNewContact(wrapper,null,currentAccount);
    }

    /**
     * 查询联系人中的eis数据是否存在
     *
     * @param account
     * @return
     */
    public boolean existsEisData(Account account) {
        // Returns false both when no EIS data is stored and when the repository throws, so false
        // alone does not mean the data is absent.
        try {
            return ContactRepository.getInstance(account, sContext).existsEisData();
        } catch (Exception e) {
            Log.e("existsEisData", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 真实的删除一条联系人
     *
     * @param contactEmail
     * @param account
     */
    public void deleteContactReal(String contactEmail,Account account) {
        try {
            // Runs on the caller's thread with the address exactly as given, without
            // filterEmailString. addNewContactManual relies on it to clear an address before
            // re-adding it.
            ContactRepository.getInstance(account,sContext).deleteContactReal(contactEmail);
        } catch (Exception e) {
            Log.e("deleteContactReal",e.getLocalizedMessage());
        }
    }

    /**
     * 删除一条联系人
     * @param contactEmail
     * @param deleteContactCallback 删除联系人回调
     * @param account
     */
    public void deleteContact(final String contactEmail, final DeleteContactCallback deleteContactCallback, final Account account) {
        // The repository call runs on a pool thread. On true, the callback's deleteSuccess runs
        // first and DELETE listeners follow. On false, deleteFail receives a null exception. On a
        // thrown exception, deleteFail receives that exception and no listener is notified. The
        // callback may be null.
        Runnable deleteTask = new Runnable() {
            @Override
            public void run() {
                try {
                    ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
                    boolean isSuccess = contactRepository.deleteContact(contactEmail);
                    if (isSuccess) {
                        if (deleteContactCallback != null) {
                            deleteContactCallback.deleteSuccess(contactEmail);
                        }

                        ContactInfoWrapper contactInfoWrapper = new ContactInfoWrapper();
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setEmail(contactEmail);
                        contactInfoWrapper.contactInfo = contactInfo;
                        // Listeners run on this pool thread after the caller's callback, so a
                        // listener never sees the delete before the callback does.
                        notifyContactInfoUpdate(contactEmail, ContactInfoListener.ContactInfoChangeMode.DELETE);
                    } else {
                        if (deleteContactCallback != null) {
                            deleteContactCallback.deleteFail(contactEmail,null);
                        }
                    }
                } catch (Exception e) {
                    Log.e("deleteContact", e.getLocalizedMessage());
                    if (deleteContactCallback != null) {
                        deleteContactCallback.deleteFail(contactEmail,e);
                    }
                }
            }
        };
        mThreadPool.submit(deleteTask);
    }

    /**
     * 加载eis结构数据
     *
     * @param loadEISContactCallback 加载eis数据完成回调
     * @param account
     */
    public void loadEISContact(final LoadEISContactCallbak loadEISContactCallback, final Account account) {
        // The callback is used without a null check, so callers must always pass one. Every
        // outcome is reported through it on a pool thread.
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    List<EISNode> eisNodes = getEISContact(account);
                    // Only a non-empty list skips the no-local-data signal.
                    if (eisNodes != null && eisNodes.size() > 0) {
                        loadEISContactCallback.loadEISContactSuccess(eisNodes);
                    } else {
                        // Reached both for an empty list and for the null that getEISContact
                        // returns on error. In both cases loadEISContactSuccess then receives that
                        // same empty or null list, right after the no-data signal.
                        loadEISContactCallback.loadEISContactNoLocalData();
                        loadEISContactCallback.loadEISContactSuccess(eisNodes);
                    }
                } catch (Exception e) {
                    Log.e("loadEISContact", e.getLocalizedMessage());
                    loadEISContactCallback.loadEISContactFail(e);
                }
            }
        };
        mThreadPool.submit(loadTask);
    }

    /**
     * Reads the EIS nodes and orders them with EISTreeHelper.sortEISNodes. Both loadEISContact and
     * syncEISContactInfoSync consume this sorted order. It returns null instead of throwing when
     * either step fails.
     */
    private List<EISNode> getEISContact(Account account) {
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            List<EISNode> eisNodes = contactRepository.getEISNodes();
            eisNodes = EISTreeHelper.sortEISNodes(eisNodes);
            return eisNodes;
        } catch (Exception e) {
            Log.e("getEISContact", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 加载个人联系人
     *
     * @param loadPersonalContactCallback
     * @param account
     */
    public void loadPersonalContact(final LoadPersonalContactCallback loadPersonalContactCallback, final Account account) {
        // Passes the repository list through unchanged on a pool thread. Any exception goes to
        // loadPersonalContactFail, so the callback must be non-null.
        Runnable loadPersonalTask = new Runnable() {
            @Override
            public void run() {
                try {
                    ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
                    List<ContactInfoWrapper> personalContacts = contactRepository.getPersonalContact();
                    loadPersonalContactCallback.loadPersonalContactSuccess(personalContacts);
                } catch (Exception e) {
                    Log.e("loadPersonalContact", e.getLocalizedMessage());
                    loadPersonalContactCallback.loadPersonalContactFail(e);
                }
            }
        };
        mThreadPool.submit(loadPersonalTask);
    }

    /**
     * 加载和当前用户同一个域的联系人
     *
     * @param loadSameDomainContactCallback
     * @param account
     */
    public void loadSameDomainContact(final LoadSameDomainContactCallback loadSameDomainContactCallback, final Account account) {
        Runnable loadSameDomainTask = new Runnable() {
            @Override
            public void run() {
                try {
                    ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
                    // The filter is the account's own domain with a leading @, built by
                    // getDomainSuffix. An account email without @ throws here and ends in
                    // loadSameDomainContactFail.
                    List<ContactInfoWrapper> sameDomainContacts = contactRepository.getSameDomainContacts(getDomainSuffix(account.getEmail()));
                    loadSameDomainContactCallback.loadSameDomainContactSuccess(sameDomainContacts);
                } catch (Exception e) {
                    Log.e("loadSameDomainContact", e.getLocalizedMessage());
                    loadSameDomainContactCallback.loadSameDomainContactFail(e);
                }
            }
        };
        mThreadPool.submit(loadSameDomainTask);
    }

    private String getDomainSuffix(String email) {
        String[] split = email.split("@");
        return "@" + split[1];
    }

    /**
     * 加载重要联系人、频繁联系人
     *
     * @param loadImportantAndFrequentContactCallback
     * @param account
     */
    public void loadImportantAndFrequentContact(final LoadImportantAndFrequentContactCallback loadImportantAndFrequentContactCallback, final Account account) {
        // Both queries run one after the other in the same task, so a single success callback
        // receives both lists. If either query throws, neither list is delivered and the fail
        // callback gets the exception.
        Runnable loadImportantAndFrequentTask = new Runnable() {
            @Override
            public void run() {
                try {
                    ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
                    List<ContactInfoWrapper> importantContactList = contactRepository.getImportantContact();
                    List<ContactInfoWrapper> frequentContactList = contactRepository.getFrequentContact();
                    loadImportantAndFrequentContactCallback.loadImportantAndFrequentContactSuccess(importantContactList, frequentContactList);
                } catch (Exception e) {
                    Log.e("loadImportantAndFrequentContact", e.getLocalizedMessage());
                    loadImportantAndFrequentContactCallback.loadImportantAndFrequentContactFail(e);
                }
            }
        };
        mThreadPool.submit(loadImportantAndFrequentTask);
    }

    /**
     * 同步获取联系人基本信息，一定要在子线程使用
     *
     * @param contactEmailAddress
     * @param account
     * @return
     */
    public ContactInfo getContactInfo(String contactEmailAddress, Account account) {
        // The address passes through the repository's filterEmailString before lookup, so variants
        // of one address reach the same row. Returns null both when nothing matches and when the
        // lookup throws. Runs on the caller's thread.
        ContactInfo contactInfo = null;
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            String contactAddress = contactRepository.filterEmailString(contactEmailAddress);
            contactInfo = contactRepository.getContactInfo(contactAddress);
        } catch (Exception e) {
            Log.e("getContactInfo", e.getLocalizedMessage());
        }
        return contactInfo;
    }

    /**
     * 同步获取联系人完整信息，不包括联系人备注信息，一定要在子线程使用
     *
     * @param contactEmail
     * @param account
     * @return
     */
    public ContactInfoWrapper getContact(String contactEmail, Account account) {
        // Same as the three-argument overload with getForBackground false.
        return getContact(contactEmail,false,account);
    }

    /**
     * 同步获取联系人完整信息,不包括联系人备注信息，一定要在子线程使用
     *
     * @param contactEmail
     * @param account
     * @param getForBackground
     * @return
     */
    public ContactInfoWrapper getContact(String contactEmail,boolean getForBackground, Account account) {
        // getForBackground is passed through to the repository untouched, and its effect lives
        // there. The address is filtered first, as in getContactInfo, and errors produce null.
        ContactInfoWrapper contactInfoWrapper = null;
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            String contactAddress = contactRepository.filterEmailString(contactEmail);
            contactInfoWrapper = contactRepository.getContact(contactAddress,getForBackground);
        } catch (Exception e) {
            Log.e("getContact", e.getLocalizedMessage());
        }
        return contactInfoWrapper;
    }

    /**
     * 批量同步获取联系人完整信息，不包括联系人备注信息
     *
     * @param contactEmailArray
     * @param account
     * @return
     */
    public List<ContactInfoWrapper> getContacts(String[] contactEmailArray, Account account) {
        // Filters addresses in place, so the caller's array holds the normalized strings
        // afterwards. Slices from devidedEmails are queried in order and their results appended.
        // If a later slice throws, the rows already collected are still returned, and a slice that
        // returns null is skipped.
        List<ContactInfoWrapper> contactInfoWrapperList = new ArrayList<>();
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            for (int i=0; i<contactEmailArray.length; i++) {
                contactEmailArray[i] = contactRepository.filterEmailString(contactEmailArray[i]);
            }
            List<String[]> devidedArrays = devidedEmails(contactEmailArray);
            for (String[] emailArray : devidedArrays) {
                List<ContactInfoWrapper> infoWrapperList = contactRepository.getContacts(emailArray);
                if (infoWrapperList != null) {
                    contactInfoWrapperList.addAll(infoWrapperList);
                }
            }
        } catch (Exception e) {
            Log.e("getContacts", e.getLocalizedMessage());
        }
        return contactInfoWrapperList;
    }

    /**
     * Fewer than 900 addresses are returned as the same array, not a copy, in a one-element list.
     * An empty array gives one empty slice. Otherwise full slices of 900 are copied until the rest
     * fits. With 2000 addresses the positions go 0, 900, 1800, and 2000 − 1800 = 200 ≤ 900 ends
     * the loop. Exactly 900 takes the else branch and yields one copied slice.
     */
    private List<String[]> devidedEmails(String[] emails) {
        List<String[]> devidedEmailsList = new ArrayList<>();
        int arrayLength = emails.length;
        if (arrayLength < Sql_In_Arg_Group_Limit) {
            devidedEmailsList.add(emails);
        } else {
            int devidedPosition = 0;
            while (devidedPosition < arrayLength) {
                if (arrayLength - devidedPosition <= Sql_In_Arg_Group_Limit) {
                    String[] tempArray = Arrays.copyOfRange(emails, devidedPosition, arrayLength);
                    devidedEmailsList.add(tempArray);
                    devidedPosition = arrayLength;
                } else {
                    String[] tempArray = Arrays.copyOfRange(emails, devidedPosition, devidedPosition + Sql_In_Arg_Group_Limit);
                    devidedEmailsList.add(tempArray);
                    devidedPosition += Sql_In_Arg_Group_Limit;
                }
            }
        }
        return devidedEmailsList;
    }

    /**
     * 批量获取所有联系人，不包含联系人备注信息
     *
     * @param emailList
     * @param account
     * @return
     */
    public List<ContactInfoWrapper> getContacts(List<String> emailList,Account account) {
        // Unlike the array overload, which returns an empty list on errors, this one returns null
        // when the conversion itself fails, for example on a null list. Callers such as the
        // framework getContacts check for null.
        try {
            String[] contactArray = emailList.toArray(new String[0]);
            return getContacts(contactArray, account);
        } catch (Exception e) {
            Log.e("getContacts", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 同步检查联系人是否存在，一定要在子线程调用
     *
     * @param contactEmail
     * @param account
     * @return
     */
    public boolean contactExists(String contactEmail, Account account) {
        // The address is checked as given, without filterEmailString. Returns false on error as
        // well as when the contact is absent.
        boolean result = false;
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            result = contactRepository.contactExists(contactEmail);
        } catch (Exception e) {
            Log.e("contactExists", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 带有回调的全局搜索，
     *
     * @param keyword                 搜索关键词
     * @param searchContactCallback   搜索回调
     * @param account
     * @param type                    搜索类型
     */
    public void searchContact(final String keyword, final int type, final SearchContactCallback searchContactCallback, final Account account) {
        // type is passed through to searchAllContactFromServer as the search type. The caller
        // returns at once, and the server request runs on a pool thread.
        Runnable searchContactTask = new Runnable() {
            @Override
            public void run() {
                try {
                    ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
                    // Results reach searchContactCallback from inside the repository. On an
                    // exception this method logs at debug level and calls the callback with an
                    // empty list.
                    contactRepository.searchAllContactFromServer(keyword, account,type, searchContactCallback, null, null, sContext);
                } catch (Exception e) {
                    Log.d("xx", "search false:" + e.toString());
                    if (searchContactCallback != null) {
                        searchContactCallback.searchContactCallback(keyword, new ArrayList<ContactInfoWrapper>());
                    }
                }
            }
        };
        mThreadPool.submit(searchContactTask);
    }

    /**
     * 同步添加一条新的联系人，一定要在子线程使用
     *
     * @param contactInfoWrapper
     * @param addNewContactCallback
     * @param account
     * @return
     */
    private void addNewContactSync(ContactInfoWrapper contactInfoWrapper,
                                   AddNewContactCallback addNewContactCallback, Account account) {
        // Read before the try, so a wrapper without contactInfo throws to the caller (or into the
        // pool task's Future) instead of reaching addNewContactFail.
        String contactEmail = contactInfoWrapper.contactInfo.getEmail();
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            // An existing address ends the method after contactExist, with no write and no
            // listener event. This is how repeated helper inserts and addContactIfNotExist avoid
            // duplicates.
            boolean exists = contactRepository.contactExists(contactEmail);
            if (exists) {
                if (addNewContactCallback != null) {
                    addNewContactCallback.contactExist(contactEmail);
                }
                return;
            }
            ContactRemarkInfo contactRemarkInfo = contactInfoWrapper.remarkInfo;
            if (contactRemarkInfo == null) {
                contactRemarkInfo = new ContactRemarkInfo();
                contactInfoWrapper.remarkInfo = contactRemarkInfo;
            }
            contactRemarkInfo.setEmail(contactEmail);
            boolean result = contactRepository.insertContactAndRemark(contactInfoWrapper);
            if (result) {
                if (addNewContactCallback != null) {
                    addNewContactCallback.addNewContactSuccess(contactEmail);
                }
                // ADD listeners are notified only after a successful insert, and after the
                // caller's success callback.
                notifyContactInfoUpdate(contactEmail, ContactInfoListener.ContactInfoChangeMode.ADD);
            } else {
                if (addNewContactCallback != null) {
                    addNewContactCallback.addNewContactFail(contactEmail);
                }
            }
        } catch (Exception e) {
            Log.e("addNewContactSync", e.getLocalizedMessage());
            if (addNewContactCallback != null) {
                addNewContactCallback.addNewContactFail(contactEmail);
            }
        }
    }

    /**
     * 添加一条新的联系人
     * @param contactInfoWrapper
     * @param addNewContactCallback
     * @param account
     */
    public void addNewContact(final ContactInfoWrapper contactInfoWrapper,
                              final AddNewContactCallback addNewContactCallback, final Account account) {
        // Queues addNewContactSync with the same arguments. The insert and its callbacks happen
        // later on a pool thread.
        Runnable addNewContactTask = new Runnable() {
            @Override
            public void run() {
                addNewContactSync(contactInfoWrapper, addNewContactCallback, account);
            }
        };
        mThreadPool.submit(addNewContactTask);
    }


    /**
     * 手动添加一条新的联系人
     *
     * @param contactInfoWrapper
     * @param account
     * @return
     */
    public void addNewContactManual(final ContactInfoWrapper contactInfoWrapper, final AddNewContactCallback addNewContactCallback,
                                    final Account account) {
        // The callback is used without a null check. If getContact finds the address, only
        // contactExist is reported. Otherwise the row is removed outright and addNewContact queues
        // a separate insert task, which this task does not wait for. Clearing the address first
        // means the contactExists check in addNewContactSync runs with that address already
        // deleted.
        Runnable manualAddNewContactTask = new Runnable() {
            @Override
            public void run() {
                ContactInfoWrapper contactInfoWrapper1 = getContact(contactInfoWrapper.getEmail(), account);
                if (contactInfoWrapper1 != null) {
                    addNewContactCallback.contactExist(contactInfoWrapper.getEmail());
                } else {
                    //真实删除该联系人
                    deleteContactReal(contactInfoWrapper.getEmail(), account);
                    addNewContact(contactInfoWrapper, addNewContactCallback, account);
                }

            }
        };
        mThreadPool.submit(manualAddNewContactTask);
    }

    /**
     * 同步修改联系人基本信息
     *
     * @param contactInfo
     * @param account
     */
    private void updateContactInfoSync(ContactInfo contactInfo, Account account) {
        // Writes only the ContactInfo part and sends no listener event. syncContactsInfoSync, its
        // one caller here, sends one reload notice per batch instead.
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            contactRepository.updateContactInfo(contactInfo);
        } catch (Exception e) {
            Log.e("updateContactInfoSync", e.getLocalizedMessage());
        }
    }

    /**
     * 同步修改联系人基本信息和备注信息
     *
     * @param contactInfoWrapper
     * @param updateContactCallback
     * @param account
     */
    public void updateContactAndRemarkSync(ContactInfoWrapper contactInfoWrapper, UpdateContactCallback updateContactCallback, Account account) {
        // Mirrors addNewContactSync with the opposite existence rule: an address that is not
        // stored fails with a null exception. Here the email is read inside the try, so a wrapper
        // without contactInfo reaches updateContactFail with the NullPointerException. On success
        // the callback runs, then UPDATE listeners.
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            String email = contactInfoWrapper.contactInfo.getEmail();
            boolean exists = contactRepository.contactExists(email);
            if (!exists) {
                if (updateContactCallback != null) {
                    updateContactCallback.updateContactFail(contactInfoWrapper, null);
                }
                return;
            }
            ContactRemarkInfo remarkInfo = contactInfoWrapper.remarkInfo;
            // As with adding, a missing remark is created on the caller's wrapper and keyed to the
            // contact's email before the combined update.
            if (remarkInfo == null) {
                remarkInfo = new ContactRemarkInfo();
                contactInfoWrapper.remarkInfo = remarkInfo;
            }
            remarkInfo.setEmail(email);
            boolean result = contactRepository.updateContactAndRemark(contactInfoWrapper);
            if (result) {
                if (updateContactCallback != null) {
                    updateContactCallback.updateContactSuccess(contactInfoWrapper);
                }
                notifyContactInfoUpdate(email, ContactInfoListener.ContactInfoChangeMode.UPDATE);
            } else {
                if (updateContactCallback != null) {
                    updateContactCallback.updateContactFail(contactInfoWrapper, null);
                }
            }
        } catch (Exception e) {
            Log.e("updateContactAndRemarkSync", e.getLocalizedMessage());
            if (updateContactCallback != null) {
                updateContactCallback.updateContactFail(contactInfoWrapper, e);
            }
        }
    }

    /**
     * 修改联系人基本信息和备注信息
     * @param contactInfoWrapper
     * @param updateContactCallback
     * @param account
     */
    public void updateContactAndRemark(final ContactInfoWrapper contactInfoWrapper,
                                       final UpdateContactCallback updateContactCallback, final Account account) {
        // Queues updateContactAndRemarkSync on a pool thread, and all results arrive through the
        // callback there.
        Runnable updateContactAndRemarkTask = new Runnable() {
            @Override
            public void run() {
                updateContactAndRemarkSync(contactInfoWrapper, updateContactCallback, account);
            }
        };
        mThreadPool.submit(updateContactAndRemarkTask);
    }

    /**
     * Each entry is an {email, avatarHash} pair. Every configured account whose email equals
     * entry[0] gets entry[1] as its avatar. StringUtils.equals tolerates null on either side. When
     * one email appears in two entries, the later entry wins.
     */
    private void updateAccountAvatarIfSuit(List<String[]> avatars) {
        if (avatars != null && avatars.size() > 0) {
            List<Account> accountList = mAccountManager.getAllAccounts();
            if (accountList != null && accountList.size() > 0) {
                for (Account currentAccount : accountList) {
                    for (String[] avartBeInfo : avatars) {
                        if (StringUtils.equals(currentAccount.getEmail(), avartBeInfo[0])) {
                            currentAccount.setAvatar(avartBeInfo[1]);
                        }
                    }
                }
            }
        }
    }


    /**
     * 同步批量获取指定联系人的真实信息，头像，部门，公司，职位
     * 该操作会使联系人真实信息本地数据更新，图片下载除外
     *
     * @param contacts
     * @param account
     */
    public void syncContactsInfoSync(List<String> contacts, Account account) {
        // Each address is rewritten by replaceChinaChannelto35cn and cut into batches of 300, and
        // each batch is one blocking server request on the calling thread. The whole loop sits
        // inside one try, so an exception in any batch, such as unparsable data, abandons the
        // remaining batches after the earlier ones are already written.
        try {
            List<String> formatContacts = new ArrayList<>();
            if (contacts != null && contacts.size() > 0) {
                for (String contact : contacts) {
                    contact = net.cynefen.ares.framework.util.StringUtils.replaceChinaChannelto35cn(contact);
                    formatContacts.add(contact);
                }
            }

            List<List<String>> splitContacts = splitToLimit(formatContacts);
            for (final List<String> limitContacts : splitContacts) {
                //从服务器获取联系人信息
                JSONObject jsonObject = Protocol.getInstance(sContext).contacts(account.getEmail(), limitContacts);
                if (jsonObject != null) {
                    int getResult = jsonObject.optInt("result");
                    String data = jsonObject.optString("data");
                    // Only a response whose result is 1 is applied. Any other value skips the
                    // batch without an error or a notification.
                    if (getResult == 1 && data != null) {
                        JSONArray contactJsons = new JSONArray(data);
                        //联系人头像数据
                        List<String[]> avatarCheckSum = new ArrayList<>();
                        for (int i = 0; i < contactJsons.length(); i++) {
                            // Each array element must be a JSON object. Any other element type
                            // throws ClassCastException and ends the sync through the outer catch.
                            JSONObject profileJson = (JSONObject) contactJsons.get(i);
                            String oneContactEmail = profileJson.optString("email");
                            // Only addresses already stored locally are updated. Profiles for
                            // unknown addresses are dropped, which is why loadGroupMemberContacts
                            // inserts members before syncing them.
                            ContactInfo contactInfo = getContactInfo(oneContactEmail, account);
                            if (contactInfo != null) {
                                // optString returns an empty string for a missing key, so a
                                // profile without "title", "dep" or "com" clears the stored value
                                // instead of keeping it.
                                contactInfo.setName(profileJson.optString("name"));
                                contactInfo.setPosition(profileJson.optString("title"));
                                contactInfo.setDepartment(profileJson.optString("dep"));
                                contactInfo.setCompany(profileJson.optString("com"));
                                contactInfo.setAvatarHash(profileJson.optString("checksum"));
                                contactInfo.setUsedMailChat(true);
                                this.updateContactInfoSync(contactInfo, account);
                                // The email and hash are collected so that
                                // updateAccountAvatarIfSuit can copy the hash to any configured
                                // account with the same address.
                                avatarCheckSum.add(new String[]{oneContactEmail, contactInfo.getAvatarHash()});
                            }
                        }
                        // Sent once per successfully parsed batch, even if no stored contact
                        // matched. Listeners receive a general reload request, not one event per
                        // address.
                        notifyOnNeedReloadContactsInfo();
                        updateAccountAvatarIfSuit(avatarCheckSum);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("syncContactsInfoSync", e.getLocalizedMessage());
        }
    }

    /**
     * Groups addresses in input order into lists of at most 300. For example, 650 gives 300, 300
     * and 50. Exactly 600 gives two lists, with no empty trailing list thanks to the isEmpty
     * check. A null or empty input gives an empty result, so syncContactsInfoSync sends no
     * request.
     */
    private List<List<String>> splitToLimit(List<String> contacts) {
        List<List<String>> result = new ArrayList<>();
        if (contacts != null && contacts.size() > 0) {
            List<String> tmp = new ArrayList<>();
            int index = 0;
            for (String contact : contacts) {
                tmp.add(contact);
                index++;
                if (index >= SYNCH_MAIL_LIST_LIMIT) {
                    result.add(tmp);
                    tmp = new ArrayList<>();
                    index = 0;
                }
            }
            if (!tmp.isEmpty()) {
                result.add(tmp);
            }
        }
        return result;
    }

    /**
     * 批量获取指定联系人的真实信息，头像，部门，公司，职位
     * 该操作会使联系人真实信息本地数据更新，图片下载除外
     *
     * @param contactsEmails
     * @param account
     */
    public void syncContactsInfo(final List<String> contactsEmails, final Account account) {
        Runnable syncContactsInfoTask = new Runnable() {
            @Override
            public void run() {
                syncContactsInfoSync(contactsEmails, account);
            }
        };
        mThreadPool.submit(syncContactsInfoTask);
    }

    /**
     * 批量保存或修改本地联系人
     *
     * @param account
     * @param enterpriseContacts
     */
    public void saveOrUpdateContaict(Account account, Object enterpriseContacts) {
        // The untyped argument is handed straight to the repository, which decides how to read it.
        // Errors are logged and not reported to the caller.
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            contactRepository.saveOrUpdateContaict(enterpriseContacts);
        } catch (Exception e) {
            Log.e("saveOrUpdateContaict", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gathers every non-empty email from the sorted EIS nodes and syncs them through
     * syncContactsInfoSync on the calling thread, with the same batching and reload notices.
     */
    private void syncEISContactInfoSync(Account account) {
        List<EISNode> eisNodes = getEISContact(account);
        List<String> eisEmails = new ArrayList<>();
        for (EISNode eisNode : eisNodes) {
            if (!StringUtils.isEmpty(eisNode.getEmail())) {
                eisEmails.add(eisNode.getEmail());
            }
        }
        syncContactsInfoSync(eisEmails, account);
    }

    /**
     * 判断是否为35用户
     *
     * @param account
     */
    public void checkIs35User(final Account account) {
        // The server check runs on a pool thread. notifyEISInfoUpdate is reached from the catch
        // block, so EIS listeners hear from this method when the request throws.
        Runnable check35Task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = Protocol.getInstance(sContext).check35(account.getEmail());
                    if (jsonObject != null) {
                        int result = jsonObject.optInt("result");
                    }
                } catch (Exception e) {
                    Log.e("checkIs35User", e.getLocalizedMessage());
                    notifyEISInfoUpdate();
                }
            }
        };
        mThreadPool.submit(check35Task);
    }


    //用eis的字段替换本地信息的相应字段
    private void updateContactInfoWithEnterpriseContact(Account account) {
        // Queued on the pool. It reads every enterprise contact and applies them in a single
        // batchUpdateContactEIS call, and logs the count and the elapsed time in seconds. For
        // example, 2500 ms is logged as 2.5.
        Runnable updateContactInfoTask = new Runnable() {
            @Override
            public void run() {
                try {
                    ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
                    List<ContactInfo> enterpriseContacts = contactRepository.getAllEnterpriseContact();
                    Log.d("xxx", "eis覆盖本地信息数据量:" + enterpriseContacts.size());
                    long start = System.currentTimeMillis();
                    contactRepository.batchUpdateContactEIS(enterpriseContacts);
                    Log.d("xxx", "eis覆盖本地信息完成, 间隔（秒）：" + (System.currentTimeMillis() - start) * 1.0 / 1000);
                } catch (Exception e) {
                    Log.e("xxx", "eis覆盖本地信息异常");
                    e.printStackTrace();
                }
            }
        };
        mThreadPool.submit(updateContactInfoTask);
    }

    /**
     * 同步获取联系人备注信息，一定要在子线程使用
     *
     * @param contactEmail
     * @param account
     * @return
     */
    public ContactRemarkInfo getContactRemarkInfo(String contactEmail, Account account) {
        // Looks up the address as given, without filterEmailString. Returns null when there is no
        // remark or when the lookup throws. Runs on the caller's thread.
        ContactRemarkInfo result = null;
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            result = contactRepository.getContactRemarkInfo(contactEmail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加载联系人信息的公开接口
     *
     * @param contactEmail
     * @param loadContactCallback
     * @param accountEmail
     */
    @Override
    public void loadContact(final String contactEmail, final LoadContactCallback loadContactCallback, final String accountEmail) {
        // The account lookup and the contact read both happen on a pool thread. The callback
        // receives null for an unknown account, a missing contact or a failed read alike, and it
        // is used without a null check.
        Runnable loadContactTask = new Runnable() {
            @Override
            public void run() {
                Account account = mAccountManager.getAccountByEmail(accountEmail);
                if (account == null) {
                    loadContactCallback.loadContact(null);
                    return;
                }
                ContactInfoWrapper contactInfoWrapper = getContact(contactEmail, account);
                loadContactCallback.loadContact(contactInfoWrapper);
            }
        };
        mThreadPool.submit(loadContactTask);
    }

    /**
     * 选择联系人页面的公开接口，选择eis联系人和个人联系人
     *
     * @param activity
     * @param requestCode
     * @param initPickedContactEmailList
     */
    @Override
    public void actionPickContact(Activity activity, int requestCode, String[] initPickedContactEmailList){
        // The picked addresses travel in "arg_selected_contact_email". The selection comes back
        // through the activity's onActivityResult under requestCode.
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("arg_selected_contact_email", initPickedContactEmailList);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 选择联系人页面的公开接口，选择eis联系人和个人联系人
     *
     * @param activity
     * @param requestCode
     * @param initPickedContactEmailList
     * @param initPickedContactNameList
     * @param isClicked
     */
    @Override
    public void actionPickContact(Activity activity, int requestCode, String[] initPickedContactEmailList, String[] initPickedContactNameList, boolean isClicked){
        // Besides the addresses, this variant passes the matching names and the boolean under
        // "arg_selected_contact_TYPE".
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("arg_selected_contact_email", initPickedContactEmailList);
        intent.putExtra("arg_selected_contact_NAME", initPickedContactNameList);
        intent.putExtra("arg_selected_contact_TYPE", isClicked);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择联系人页面的公开接口，选择eis联系人和个人联系人
     *
     * @param activity
     * @param requestCode
     * @param initPickedContactEmailList
     * @param initPickedContactNameList
     * @param iType
     */
    @Override
    public void actionPickContact(Activity activity, int requestCode, String[] initPickedContactEmailList, String[] initPickedContactNameList, int iType){
        // The int argument goes under "arg_selected_group" instead of the boolean TYPE extra.
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("arg_selected_contact_email", initPickedContactEmailList);
        intent.putExtra("arg_selected_contact_NAME", initPickedContactNameList);
        intent.putExtra("arg_selected_group", iType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择联系人页面的公开接口，选择eis联系人和个人联系人
     * @param fragment
     * @param requestCode
     * @param initPickedContactEmailList
     */
    @Override
    public void actionPickContact(Fragment fragment, int requestCode, String[] initPickedContactEmailList){
        // The Intent is built from the fragment's host activity, but it is started through the
        // fragment, so the result is delivered to the fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), ChooseContactActivity.class);
        intent.putExtra("arg_selected_contact_email", initPickedContactEmailList);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择联系人页面的公开接口，选择eis联系人和个人联系人
     * @param fragment
     * @param requestCode
     * @param initPickedContactEmailList
     * @param initPickedContactNameList
     */
    @Override
    public void actionPickContact(Fragment fragment, int requestCode, String[] initPickedContactEmailList, String[] initPickedContactNameList){
        // Fragment form of the name-carrying picker, with no TYPE or group extra.
        Intent intent = new Intent(fragment.getActivity(), ChooseContactActivity.class);
        intent.putExtra("arg_selected_contact_email", initPickedContactEmailList);
        intent.putExtra("arg_selected_contact_NAME", initPickedContactNameList);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择联系人页面的公开接口，选择群组
     * @param activity
     * @param requestCode
     * @param initPickedContactEmailList
     * @param initPickedContactNameList
     * @param isClicked
     */
    @Override
    public void actionPickContactByGroup(Activity activity, int requestCode, String[] initPickedContactEmailList, String[] initPickedContactNameList, boolean isClicked){
        // Opens the grouped list picker with the email and name arrays. The boolean parameter is
        // not placed in the Intent.
        Intent intent = new Intent(activity, GroupedListActivity.class);
        intent.putExtra("arg_selected_contact_email", initPickedContactEmailList);
        intent.putExtra("arg_selected_contact_NAME", initPickedContactNameList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择联系人页面的公开接口，选择云联系人
     * @param activity
     * @param requestCode
     * @param initPickedContactEmailList
     * @param initPickedContactNameList
     * @param isClicked
     */
    @Override
    public void actionPickContactByCloud(Activity activity, int requestCode, String[] initPickedContactEmailList, String[] initPickedContactNameList, boolean isClicked){
        // Same extras as the boolean ChooseContactActivity variant, sent to the cloud contact
        // screen instead.
        Intent intent = new Intent(activity, CloudContactActivity.class);
        intent.putExtra("arg_selected_contact_email", initPickedContactEmailList);
        intent.putExtra("arg_selected_contact_NAME", initPickedContactNameList);
        intent.putExtra("arg_selected_contact_TYPE", isClicked);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * 联系人信息页面的公开接口，传入要查看的联系人信息地址
     *
     * @param activity
     * @param contactEmail
     */
    @Override
    public void actionContactInfoPage(Activity activity, String contactEmail){
        // Uses plain startActivity with the address under "contact_email", so no result comes
        // back.
        Intent intent = new Intent(activity, ContactInfoActivity.class);
        intent.putExtra("contact_email", contactEmail);
        activity.startActivity(intent);
    }

    /**
     * 获取某个联系人
     *
     * @param contactEmail
     * @param accountEmail
     * @return
     */
    @Override
    public BaseContact getContact(String contactEmail, String accountEmail) {
        // A synchronous framework entry point. The account is resolved by email and the lookup
        // runs on the caller's thread, with the same filtering and null-on-error rules as
        // getContact(String, Account).
        Account account = mAccountManager.getAccountByEmail(accountEmail);
        if(account == null){
            return  null;
        }
        return getContact(contactEmail, account);
    }

    /**
     * 获取多个联系人
     *
     * @param contactEmails
     * @param accountEmail
     * @return
     */
    @Override
    public List<BaseContact> getContacts(List<String> contactEmails, String accountEmail){
        // Always returns a list, empty for an unknown account. It guards against the null that
        // getContacts(List, Account) returns on failure.
        List<BaseContact> result = new ArrayList<>();
        Account account = mAccountManager.getAccountByEmail(accountEmail);
        if(account == null){
            return result;
        }
        List<ContactInfoWrapper> contacts = getContacts(contactEmails,account);
        if(contacts != null && contacts.size() > 0) {
            result.addAll(contacts);
        }
        return result;
    }

    /**
     * 全局搜索联系人，带有回调
     *
     * @param keyword
     * @param type
     * @param callback
     * @param accountEmail
     */
    @Override
    public void searchContact(String keyword, final int type, final net.cynefen.ares.framework.contact.callback.SearchContactCallback callback, String accountEmail) {
        // Adapts the framework callback to the module's SearchContactCallback. For an unknown
        // account the empty result is delivered at once on the caller's thread. Otherwise it
        // arrives later on a pool thread. The keyword is not forwarded to the framework callback.
        final Account account = mAccountManager.getAccountByEmail(accountEmail);
        if(account == null){
            callback.searchContactCallback(new ArrayList<BaseContact>());
            return;
        }

        SearchContactCallback newCallBack = new SearchContactCallback() {
            @Override
            public void searchContactCallback(String keyword, List<ContactInfoWrapper> searchContacts) {
                List<BaseContact> ret = new ArrayList<>();
                ret.addAll(searchContacts);
                callback.searchContactCallback(ret);
            }
        };
        searchContact(keyword, type, newCallBack,account);
    }

    /**
     * 全局搜索联系人，从网络搜索
     *
     * @param keyword
     * @param accountEmail
     */
    @Override
    public List<BaseContact> searchContact(String keyword,String accountEmail){
        // Runs the server search on the caller's thread. The search runs as the account found
        // for accountEmail.
        Account account = mAccountManager.getAccountByEmail(accountEmail);
        List<BaseContact> result = new ArrayList<>();
        if(account == null){
            return result;
        }
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            // Fills result in place: type 0 with no callback and no listener, so the list is
            // complete once the call returns.
            contactRepository.searchAllContactFromServer(keyword, account,0,null,result,null, sContext);
        } catch (Exception e) {
            Log.e("searchContact", e.getLocalizedMessage());
            e.printStackTrace();
            // Partial results gathered before an exception are discarded, so a failed search
            // always returns an empty list.
            result.clear();
            return result;
        }
        return result;
    }

    /**
     * 全局搜索联系人，从网络搜索
     *
     * @param keyword
     * @param accountEmail
     * @param contactResultListener
     */
    @Override
    public List<BaseContact> searchContact(String keyword,String accountEmail, ContactResultListener contactResultListener){
        // Same pattern as the plain synchronous search, but calls
        // searchAllContactAndmListFromServer and passes the listener through with type 0.
        Account account = mAccountManager.getAccountByEmail(accountEmail);
        List<BaseContact> result = new ArrayList<>();
        if(account == null){
            return result;
        }
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            contactRepository.searchAllContactAndmListFromServer(keyword, account,0,null,result,contactResultListener, sContext);
        } catch (Exception e) {
            Log.e("searchContact", e.getLocalizedMessage());
            e.printStackTrace();
            result.clear();
            return result;
        }
        return result;
    }

    /**
     * 全局搜索联系人，从网络搜索
     *
     * @param keyword
     * @param accountEmail
     * @param type  搜索类型
     * @param contactResultListener
     */
    @Override
    public List<BaseContact> searchContact(String keyword,int type,String accountEmail, ContactResultListener contactResultListener){
        // Like the plain synchronous search, except the caller chooses the search type and
        // supplies a ContactResultListener.
        Account account = mAccountManager.getAccountByEmail(accountEmail);
        List<BaseContact> result = new ArrayList<>();
        if(account == null){
            return result;
        }
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
            contactRepository.searchAllContactFromServer(keyword, account,type,null,result,contactResultListener, sContext);
        } catch (Exception e) {
            Log.e("searchContact", e.getLocalizedMessage());
            e.printStackTrace();
            result.clear();
            return result;
        }
        return result;
    }


    /**
     * 添加联系人，不带回调， 如果联系人存在则忽略
     *
     * @param contactEmail
     * @param accountEmail
     */
    @Override
    public void addContactIfNotExist(String contactEmail,String accountEmail){
        // Uses an empty name, so the added contact's mail name is "".
        addContactIfNotExist(contactEmail,"",accountEmail);
    }

    /**
     * 添加联系人，不带回调， 如果联系人存在则忽略
     *
     * @param contactEmail
     * @param contactName
     * @param accountEmail
     */
    @Override
    public void addContactIfNotExist(final String contactEmail, final String contactName, final String accountEmail) {
        // Queued on the pool. An unknown account email drops the request without any signal, and
        // there is no callback.
        Runnable addContactIfNotExistTask = new Runnable() {
            @Override
            public void run() {
                Account account = mAccountManager.getAccountByEmail(accountEmail);
                if(account == null){
                    return;
                }
                addContactIfNotExistSync(contactEmail, contactName, account);
            }
        };
        mThreadPool.submit(addContactIfNotExistTask);

    }

    /**
     * 同步添加联系人，不带回调， 如果联系人存在则忽略
     */
    private void addContactIfNotExistSync(String contactEmail, String contactName, Account account) {
        // Addresses that fail StringUtil.isValidEmailAddress are ignored before any storage work.
        // Valid ones go through addNewContactSync with no callback, so an existing contact is
        // untouched and a new one triggers an ADD event.
        if (!StringUtil.isValidEmailAddress(contactEmail)) {
            return;
        }
        ContactInfoWrapper contactInfoWrapper = new ContactInfoWrapper();
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setEmail(contactEmail);
        contactInfo.setMailName(contactName);
        contactInfoWrapper.contactInfo = contactInfo;
        addNewContactSync(contactInfoWrapper, null, account);
    }

    /**
     * 批量添加需要添加的联系人
     *
     * @param contactEmailList
     * @param contactNameList
     * @param accountEmail
     */
    @Override
    public void batchInsertContactIgnoreConflict(final List<String> contactEmailList,final List<String> contactNameList , final String accountEmail) {
        // Names are matched to emails by index i, which keeps them aligned even when an invalid
        // email is skipped. For example, emails [a, bad, c] with names [A, B, C] store a→A and
        // c→C. A non-null name list shorter than the email list throws before the single batch
        // insert, so nothing from that call is stored. No listener is notified.
        Runnable batchInsertContactsIgnoreConflictTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Account account = mAccountManager.getAccountByEmail(accountEmail);
                    if(account == null){
                        return;
                    }

                    ContactRepository contactRepository = ContactRepository.getInstance(account,sContext);

                    List<ContactInfo> contactInfoList = new ArrayList<>();
                    if (contactEmailList != null && contactEmailList.size() > 0) {
                        for (int i = 0; i <  contactEmailList.size(); i++) {
                            String contactEmail  = contactEmailList.get(i);
                            if (!StringUtil.isValidEmailAddress(contactEmail)) {
                                continue;
                            }
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setEmail(contactEmail);
                            if(contactNameList != null) {
                                String contactName = contactNameList.get(i);
                                contactInfo.setMailName(contactName);
                            }
                            contactInfoList.add(contactInfo);
                        }
                    }
                    contactRepository.batchInsertContactsIgnoreConflict(contactInfoList);
                } catch (Exception e){
                    Log.e(TAG, "batch insert contact error:" + e);
                }
            }
        };
        mThreadPool.submit(batchInsertContactsIgnoreConflictTask);
    }

    /**
     * 批量添加eis联系人，如果数据库存在，则更新
     *
     * @param contactEmailList
     * @param contactNameList
     * @param accountEmail
     */
    @Override
    public void batchInsertEisContactIgnoreConflict(final List<String> contactEmailList,final List<String> contactNameList , final String accountEmail) {
        // Builds the list exactly like batchInsertContactIgnoreConflict but writes it through
        // batchUpdateContactEIS. It has the same index pairing and all-or-nothing behaviour when
        // the name list is short.
        Runnable batchInsertEisContactsIgnoreConflictTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Account account = mAccountManager.getAccountByEmail(accountEmail);
                    if(account == null){
                        return;
                    }

                    ContactRepository contactRepository = ContactRepository.getInstance(account,sContext);

                    List<ContactInfo> contactInfoList = new ArrayList<>();
                    if (contactEmailList != null && contactEmailList.size() > 0) {
                        for (int i = 0; i <  contactEmailList.size(); i++) {
                            String contactEmail  = contactEmailList.get(i);
                            if (!StringUtil.isValidEmailAddress(contactEmail)) {
                                continue;
                            }
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setEmail(contactEmail);
                            if(contactNameList != null) {
                                String contactName = contactNameList.get(i);
                                contactInfo.setMailName(contactName);
                            }
                            contactInfoList.add(contactInfo);
                        }
                    }
                    contactRepository.batchUpdateContactEIS(contactInfoList);
                } catch (Exception e){
                    Log.e(TAG, "batch insert contact error:" + e);
                }
            }
        };
        mThreadPool.submit(batchInsertEisContactsIgnoreConflictTask);
    }

    /**
     * 将联系人设置为重要联系人
     *
     * @param contactEmail
     * @param setImportant
     * @param account
     */
    public void setContactImportant(final String contactEmail,final boolean setImportant, final Account account) {
        // UPDATE listeners are notified whenever setContactImportant returns without throwing. A
        // null account ends the task silently.
        Runnable setContactImportantTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if(account == null ){
                        return;
                    }

                    ContactRepository contactRepository = ContactRepository.getInstance(account,sContext);
                    contactRepository.setContactImportant(contactEmail, setImportant);
                    notifyContactInfoUpdate(contactEmail, ContactInfoListener.ContactInfoChangeMode.UPDATE);
                } catch (Exception e){
                    Log.e(TAG, "setContactImportant error:" + e);
                }
            }
        };
        mThreadPool.submit(setContactImportantTask);
    }

    /**
     * 批量调整联系人权重
     *
     * @param contactEmailList
     * @param changeWeightList
     * @param accountEmail
     */
    @Override
    public void batchUpgradeContactsWeight(final List<String> contactEmailList, final List<Integer> changeWeightList, final String accountEmail) {
        // weightIndex advances before the validity check, so it always equals the email's position
        // in contactEmailList. For example, emails [a, bad, c] with weights [5, 7, 9] send
        // contacts [a, c] with weights [5, 9]. A weight list shorter than the email list throws
        // inside the task, and no weights are applied.
        Runnable batchUpgradeContactsWeightTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Account account = mAccountManager.getAccountByEmail(accountEmail);
                    if(account == null){
                        return;
                    }

                    ContactRepository contactRepository = ContactRepository.getInstance(account,sContext);

                    List<ContactInfo> contactInfosList = new ArrayList<>();
                    List<Integer> validWeightList = new ArrayList<>();
                    int weightIndex = -1;
                    for (String contactEmail : contactEmailList) {
                        weightIndex++;
                        if (!StringUtil.isValidEmailAddress(contactEmail)) {
                            continue;
                        }

                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setEmail(contactEmail);
                        contactInfosList.add(contactInfo);
                        validWeightList.add(changeWeightList.get(weightIndex));
                    }
                    // Two parallel lists of equal length reach the repository, which applies each
                    // weight to the contact at the same position. No listener is notified.
                    contactRepository.batchUpgradeSendCount(contactInfosList, validWeightList);
                } catch (Exception e){
                    Log.e(TAG, "batch upgrade contact send_count error:" + e);
                }
            }
        };
        mThreadPool.submit(batchUpgradeContactsWeightTask);
    }



    /**
     * 调整某一个联系人权重
     *
     * @param contactEmail
     * @param changeWeight
     * @param accountEmail
     */
    @Override
    public void upgradeContactWeight(String contactEmail,int changeWeight , String accountEmail){
        // Wraps the single address and goes through the same-weight overload, which ends in the
        // asynchronous batch task.
        List<String> contactEmailList = new ArrayList<>();
        contactEmailList.add(contactEmail);
        batchUpgradeContactsWeight(contactEmailList,changeWeight,accountEmail);
    }

    /**
     * 批量调整联系人权重，所有联系人使用相同的权重变化
     *
     * @param contactEmailList
     * @param weight
     * @param accountEmail
     */
    @Override
    public void batchUpgradeContactsWeight(List<String> contactEmailList, int weight, String accountEmail) {
        // Repeats one weight for every address. Three addresses with weight 2 give [2, 2, 2]. This
        // list is built on the caller's thread, so a null address list throws here instead of
        // inside the pool task.
        List<Integer> changeWeightList = new ArrayList<>();
        for (int i = 0;i<contactEmailList.size();i++){
            changeWeightList.add(weight);
        }
        batchUpgradeContactsWeight(contactEmailList,changeWeightList,accountEmail);
    }

    /**
     * 构建一个临时联系人
     *
     * @param contactEmail
     * @return
     */
    @Override
    public BaseContact buildTempContact(String contactEmail) {
        // A null address becomes "" before the wrapper is built, so the temporary contact never
        // holds a null email.
        return ContactInfoWrapper.buildTempContact(null != contactEmail ? contactEmail : "");
    }

    /**
     * 构建一个临时联系人
     *
     * @param contactEmail
     * @param contactName
     * @return
     */
    @Override
    public BaseContact buildTempContact(String contactEmail, String contactName) {
        // Both values are null-coalesced to "" independently.
        return ContactInfoWrapper.buildTempContact(
                null != contactEmail ? contactEmail : "",
                null != contactName ? contactName : ""
        );
    }

    /**
     * 加载群成员联系人数据
     *
     * @param contactEmailList
     * @param loadMemberContactCallback
     * @param accountEmail
     */
    @Override
    public void loadGroupMemberContacts(final List<String> contactEmailList, final LoadMemberContactCallback loadMemberContactCallback, final String accountEmail) {
        // The whole sequence runs on one pool thread, which stays blocked while
        // syncContactsInfoSync waits for the server.
        Runnable loadGroupMemberContactsTask = new Runnable() {
            @Override
            public void run() {
                Account account = mAccountManager.getAccountByEmail(accountEmail);
                List<BaseContact> result = new ArrayList<>();
                if(account == null){
                    // An unknown account still calls the callback, with an empty list, so callers
                    // always get exactly one response.
                    loadMemberContactCallback.loadMemberContactCallback(result);
                    return;
                }
                try {
                    //添加不存在的联系人
                    for (String memberEmail:contactEmailList) {
                        // Members are first inserted, then refreshed from the server,
                        // then read back from local storage. Members not found locally are left
                        // out of the result.
                        addContactIfNotExistSync(memberEmail, "", account);
                    }

                    //更新联系人信息
                    syncContactsInfoSync(contactEmailList,account);


                    //查本地信息
                    for (String memberEmail:contactEmailList) {
                        ContactInfoWrapper newContactInfoWrapper = getContact(memberEmail, account);
                        if (newContactInfoWrapper != null) {
                            result.add(newContactInfoWrapper);
                        }
                    }
                } catch (Exception e){
                    Log.e("loadGroupMemberContacts", e.getLocalizedMessage());
                }

                // Outside the try, so after an exception the callback still runs once with the
                // members collected so far.
                loadMemberContactCallback.loadMemberContactCallback(result);
            }
        };
        mThreadPool.submit(loadGroupMemberContactsTask);
    }

    /**
     * 加载群成员联系人数据, 同步方法且无他异步等待成员所需数据, 来源于本地
     *
     * @param contactEmailList 群成员邮箱地址
     * @param accountEmail 当前登录用户邮箱地址
     */
    @Override
    public List<BaseContact> loadLocalGroupMemberContacts(final List<String> contactEmailList, final String accountEmail) {
        // Runs entirely on the caller's thread with no server request, and unknown addresses may
        // be inserted. The result follows contactEmailList order, minus invalid addresses and rows
        // that could not be read. A null list throws to the caller, because this method has no
        // try.
        Account account = mAccountManager.getAccountByEmail(accountEmail);
        List<BaseContact> result = new ArrayList<>();
        if(account == null){
            return result;
        }

        //添加不存在的联系人
        for (String memberEmail:contactEmailList) {
            addContactIfNotExistSync(memberEmail, "", account);
        }

        //遍历群组用户邮箱地址逐一到本地联系人查询该邮箱地址
        for (String memberEmail:contactEmailList) {
            ContactInfoWrapper newContactInfoWrapper = getContact(memberEmail, account);
            if (newContactInfoWrapper != null) {
                result.add(newContactInfoWrapper);
            }
        }

        return result;
    }

    public static String getLanguage(Context context) {
        // Locale.toString output, for example "en_US", which sendInvitationEmail sends as the
        // language.
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * 发送邀请邮件
     *
     * @param invitedContactEmail
     * @param sendInvitationEmailCallback
     */
    @Override
    public void sendInvitationEmail(final String invitedContactEmail, final SendInvitationEmailCallback sendInvitationEmailCallback) {
        // The sender is the tracked mAccount, and the language comes from the application's
        // configuration. Success requires a response whose result is 1. A null response or any
        // other value reports onFail.
        Runnable sendInvitationEmailTask = new Runnable() {
            @Override
            public void run() {
                // Evaluated before the try, so a null mAccount fails the task without reaching
                // either callback method.
                String inviteContactEmail = mAccount.getEmail();
                String language = getLanguage(MailChatApplication.getInstance());
                try {
                    JSONObject jsonObject = Protocol.getInstance(sContext).sendInvitationEmail(inviteContactEmail, invitedContactEmail, language);
                    boolean isSuccess = false;
                    if (jsonObject != null) {
                        int result = jsonObject.optInt("result");
                        isSuccess = result == 1;
                    }
                    if (sendInvitationEmailCallback != null) {
                        if (isSuccess) {
                            sendInvitationEmailCallback.onSuccess(inviteContactEmail, invitedContactEmail);
                        } else {
                            sendInvitationEmailCallback.onFail(inviteContactEmail, invitedContactEmail);
                        }
                    }
                } catch (Exception e) {
                    Log.e("sendInvitationEmail", e.getLocalizedMessage());
                    if (sendInvitationEmailCallback != null) {
                        sendInvitationEmailCallback.onFail(inviteContactEmail, invitedContactEmail);
                    }
                }
            }
        };
        mThreadPool.submit(sendInvitationEmailTask);
    }

    /**
     * 更新联系人头像Hash值
     *
     * @param accountEmail
     * @param contactEmail
     * @param avatarHash
     */
    @Override
    public void updateContactAvatarHash(final String accountEmail, final String contactEmail, final String avatarHash) {
        // Queued on the pool. An unknown account ends the task silently. A successful write sends
        // an UPDATE event for the address.
        Runnable updateContactAvatarHashTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Account account = mAccountManager.getAccountByEmail(accountEmail);
                    if (account == null) {
                        return;
                    }
                    ContactRepository contactRepository = ContactRepository.getInstance(account, sContext);
                    contactRepository.updateContactAvatarHash(contactEmail, avatarHash);
                    notifyContactInfoUpdate(contactEmail, ContactInfoListener.ContactInfoChangeMode.UPDATE);
                } catch (Exception e) {
                    Log.e("updateContactAvatarHash", e.getLocalizedMessage());
                }
            }
        };
        mThreadPool.submit(updateContactAvatarHashTask);
    }


    /************************************* EISInfoListener callback ********************************************/
    public synchronized void registEISInfoListener(EISInfoListener eisInfoListener) {
        // Null and already-registered listeners are ignored, so registering twice never produces
        // duplicate events.
        if (eisInfoListener != null && !mEISInfoListeners.contains(eisInfoListener)) {
            mEISInfoListeners.add(eisInfoListener);
        }
    }

    public synchronized void removeEISInfoListener(EISInfoListener eisInfoListener) {
        mEISInfoListeners.remove(eisInfoListener);
    }

    /**
     * Listeners run on the calling thread while the manager's monitor is held. A slow listener
     * therefore also delays registration, removal and every other notify call.
     */
    public synchronized void notifyEISInfoUpdate() {
        for (EISInfoListener eisInfoListener : mEISInfoListeners) {
            eisInfoListener.notifyEISInfoUpdate();
        }
    }

    /************************************* ContactInfoListener callback ********************************************/
    public synchronized void registContactInfoListener(ContactInfoListener contactInfoListener) {
        // Null and duplicate registrations are ignored, the same as for EIS listeners.
        if (contactInfoListener != null && !mContactInfoListeners.contains(contactInfoListener)) {
            mContactInfoListeners.add(contactInfoListener);
        }
    }

    public synchronized void removeContactInfoListener(ContactInfoListener contactInfoListener) {
        mContactInfoListeners.remove(contactInfoListener);
    }

    /**
     * Called from pool threads by the asynchronous writes, so listeners run off the main thread
     * and while holding the manager's monitor.
     */
    public synchronized void notifyContactInfoUpdate(String contactEmail, ContactInfoListener.ContactInfoChangeMode changeMode) {
        for (ContactInfoListener contactInfoListener : mContactInfoListeners) {
            contactInfoListener.onContactInfoChanged(contactEmail, changeMode);
        }
    }

    public synchronized void notifyOnNeedReloadContactsInfo() {
        // A broad signal with no address, sent after each synced server batch.
        for (ContactInfoListener contactInfoListener : mContactInfoListeners) {
            contactInfoListener.onNeedReloadContactsInfo();
        }
    }

    /**
     * 查询群数据
     */
    public List<GroupEntity> getLoadGroupFromDb(Account account,GroupEntity groupInfo) {
        // Returns null when the repository throws, and whatever the repository returns otherwise.
        List<GroupEntity> loadGroupInfo = null;
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account,sContext);
            loadGroupInfo = contactRepository.getLoadGroupInfo(groupInfo);
        } catch (Exception e) {
            Log.e("getLoadGroupFromDb", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return loadGroupInfo;
    }

    /**
     * 查询群成员数据
     *
     * @return
     */
    public List<UserEntity> getLoadUsersFromDb(Account account,GroupEntity user) {
        // Errors are printed to the stack trace and return null, so callers must check for null.
        List<UserEntity> userEntities = null;
        try {
            ContactRepository contactRepository = ContactRepository.getInstance(account,sContext);
            userEntities = contactRepository.getLoadUsersInfo(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userEntities;
    }

    /**
     * Returns the given list reference unchanged, and getList below does the same.
     */
    public List<GroupEntity> getGroupList(List<GroupEntity> entityList) {
        return entityList;
    }

    public List<GroupEntity> getList(List<GroupEntity> entityList) {
        return entityList;
    }

}
