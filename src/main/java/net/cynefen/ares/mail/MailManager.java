/*
 * Coordinates the app's mail work between callers and three back ends: the local store mDbApi, the
 * IMAP/SMTP layer mK9Api and mMaApi. Most public methods reject bad arguments at once with code
 * "400", then do the work on a shared cached thread pool and answer through callbacks, so answers
 * usually arrive on a pool thread. Reads try the local store before the server and write server
 * results back; flag, move and delete changes update the store and notify listeners first, then
 * reach the server. The class also relays MailListener events, holds the current selection,
 * averages send progress and maps login failures to tip strings.
 */
package net.cynefen.ares.mail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fsck.k9.mail.AuthenticationFailedException;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ProgressCallback;
import com.fsck.k9.mail.internet.MimeUtility;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mars.xlog.Log;

import io.zhuliang.appchooser.AppChooser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.file.MediaManager;
import net.cynefen.ares.framework.mail.BaseMailManager;
import net.cynefen.ares.framework.mail.MainActivityAbilityForMail;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.mail.api.ExternalApi;
import net.cynefen.ares.mail.api.K9Api;
import net.cynefen.ares.mail.api.MaApi;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailListener;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.db.MailDbApi;
import net.cynefen.ares.mail.db.MailTempDir;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAccountBean;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailAttachmentBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailFolderBean;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Implements MailListener itself: its on* methods log the event and pass it on to every registered
 * listener. The mutating methods below call them directly once the local store has changed, so
 * listeners see local changes before the server has confirmed them.
 */
public class MailManager extends BaseMailManager implements MailListener{

    private static final String TAG = "MailManager";

    /**
     * Created by the first getInstance call and also handed to the base class through setInstance.
     */
    private static MailManager sInstance;

    /**
     * Passed to AppChooser in openAttachmentInFragment so the fragment can recognise the result of
     * the file chooser.
     */
    public static final int REQUEST_CODE_OPEN_FILE = 10;

    /**
     * Appended to the method name in failure messages, for example "loadMails() illegal
     * parameter", and used as MailChatException messages.
     */
    private static final String ERROR_ILLEGAL_PARAMETER = "illegal parameter";
    private static final String ERROR_INVOKE_FAILED = "invoke failed";

    /**
     * Kept from the first getInstance call; used for string resources, temp files, the package
     * manager and starting viewer activities.
     */
    private Context mContext;

    /**
     * Cache for getAccount, keyed by email; touched only by the constructor and inside that
     * synchronized method.
     */
    private HashMap<String, MailAccount> mMailAccountMap;
    /**
     * A cached pool gives each task an idle or new thread, so queued tasks run concurrently with
     * no ordering between them; a flag change and a move queued one after the other may reach the
     * server in either order.
     */
    private ExecutorService mThreadPool;

    private K9Api mK9Api;
    private MaApi mMaApi;

    private MailDbApi mDbApi;
    private ExternalApi mExternalApi;

    /**
     * The list is wrapped as synchronized; addMailListener and removeMailListener also lock the
     * manager, which onSwitch holds while it iterates.
     */
    private List<MailListener> mMailListeners;

    /**
     * Current selection, read and written through the synchronized accessors near the end;
     * onSwitch sets the account and folder.
     */
    private MailAccount mCurrentMailAccount;
    private MailFolder mCurrentMailFolder;
    private Mail mCurrentMail;
    private MailAttachment mCurrentMailAttachment;
    /**
     * Login failure state written by validateK9Account. The error text is re-decoded when stored,
     * and the class field ends up holding a tip string rather than a class name.
     */
    private String mCurrentValidateError;
    private String mCurrentValidateErrorClass;

    /**
     * Progress per send, keyed by a caller-chosen long id; setSendMailProgress averages and clears
     * it, and all three users of the map are synchronized.
     */
    private HashMap<Long, Integer> mSendMailProgressMap;
    /**
     * Screen that shows send progress; null until setMainActivity is called, and while it is null
     * progress is only recorded in the map.
     */
    private MainActivityAbilityForMail mMainActivity;

    /**
     * Synchronized so concurrent first calls create a single instance; only the first caller's
     * context is kept, and later context arguments are ignored.
     */
    public synchronized static MailManager getInstance(Context context){
        if (sInstance == null){
            sInstance = new MailManager(context);
            setInstance(sInstance);
        }
        return sInstance;
    }

    /**
     * Read and written only through the two synchronized accessors that follow.
     */
    private BridgeInterface sBridgeInterface;

    public synchronized BridgeInterface getBridgeInterface() {
        return sBridgeInterface;
    }

    public synchronized void setBridgeInterface(BridgeInterface b) {
        sBridgeInterface = b;
    }

    /**
     * Takes the singletons of the three back ends; the external API and the main screen start
     * unset and are supplied later through their setters.
     */
    public MailManager(Context context){
        mContext = context;

        mMailAccountMap = new HashMap<String, MailAccount>();
        mThreadPool = Executors.newCachedThreadPool();

        mK9Api = K9Api.getInstance(mContext);
        mMaApi = MaApi.getInstance(mContext);

        mDbApi = MailDbApi.getInstance(mContext);
        mExternalApi = null;

        mMailListeners = Collections.synchronizedList(new ArrayList<MailListener>());

        mSendMailProgressMap = new HashMap<Long, Integer>();
        mMainActivity = null;
    }

    /**
     * Makes account and folder the current selection, then forwards the switch with sortChange
     * passed through; switchToOutbox uses this to change folders.
     */
    @Override
    public synchronized void onSwitch(MailAccount account, MailFolder folder, boolean sortChange) {
        Log.i(TAG, "切换帐号到【%s】的【%s】", account.getEmail(), folder.getPath());
        Log.i(TAG, "IMAP配置【%s】", account.getImapServer() + ":" + account.getImapPort() + " " + account.getImapSecurity());
        Log.i(TAG, "SMTP配置【%s】", account.getSmtpServer() + ":" + account.getSmtpPort() + " " + account.getSmtpSecurity());

        // The setters and the getters used in the loop are synchronized on this manager, and
        // onSwitch holds that lock, so listeners receive exactly the account and folder just
        // stored.
        setCurrentAccount(account);
        setCurrentFolder(folder);

        for (MailListener ml : mMailListeners){
            ml.onSwitch(getCurrentAccount(), getCurrentFolder(), sortChange);
        }
    }

    /**
     * Removes the account through mMaApi, then tells listeners that the account was deleted.
     */
    @Override
    public void onDelete(MailAccount account) {
        Log.i(TAG, "删除帐号【%s】", account.getEmail());
        // A failure here is logged and swallowed so listeners are still told about the deletion.
        try {
            mMaApi.deleteMaAccount(account);
        }catch (Exception e){
            Log.e(TAG,"删除MA帐号失败",e);
        }
        for (MailListener ml : mMailListeners){
            ml.onDelete(account);
        }
    }

    /**
     * Fans out a change to stored mails; setMailsFlag and saveMail call this after writing to the
     * store.
     */
    @Override
    public void onUpdate(MailAccount account, MailFolder folder, List<Mail> mails) {
        Log.i(TAG, "帐号【%s】的【%s】文件夹更新【%d】封邮件", account.getEmail(), folder.getPath(), mails.size());
        for (MailListener ml : mMailListeners){
            ml.onUpdate(account, folder, mails);
        }
    }

    /**
     * Fans out a move; moveMails calls this after the store change and before the server move is
     * queued.
     */
    @Override
    public void onMove(MailAccount account, MailFolder folder, List<Mail> mails, MailFolder newFolder) {
        Log.i(TAG, "帐号【%s】的【%s】文件夹移动【%d】封邮件到【%s】文件夹", account.getEmail(), folder.getPath(), mails.size(), newFolder.getPath());
        for (MailListener ml : mMailListeners){
            ml.onMove(account, folder, mails, newFolder);
        }
    }

    /**
     * Fans out a deletion; deleteMails calls this after the store change and before the server
     * delete is queued.
     */
    @Override
    public void onDelete(MailAccount account, MailFolder folder, List<Mail> mails) {
        Log.i(TAG, "帐号【%s】的【%s】文件夹删除【%d】封邮件", account.getEmail(), folder.getPath(), mails.size());
        for (MailListener ml : mMailListeners){
            ml.onDelete(account, folder, mails);
        }
    }

    /**
     * Locks the manager so adding cannot overlap the iteration in onSwitch.
     */
    public synchronized void addMailListener(MailListener ml){
        mMailListeners.add(ml);
    }

    public synchronized void removeMailListener(MailListener ml){
        mMailListeners.remove(ml);
    }

    public ExternalApi getExternalApi() {
        return mExternalApi;
    }

    public void setExternalApi(ExternalApi externalApi) {
        mExternalApi = externalApi;
    }

    /**
     * Answers with an outbox count for the account whose email is from, finding the outbox through
     * the folder list screen's static instance. When that screen or its outbox is missing the
     * answer is 0 at once. Otherwise it is the size of the list loadMails hands to onSuccess for a
     * count of 1; the failure callback is empty, so a failed load gives no answer at all.
     */
    @Override
    public void getSendFailMailCount(String from,GetSendFailMailCountCallback getSendFailMailCountCallback){
        FolderListFragment olf = FolderListFragment.sInstance;
        if (olf != null){
            MailFolder outBox = olf.getFolderByType(MailFolder.Type.OUTBOX);
            Account account = AccountManager.getInstance(MailChatApplication.getInstance()).getAccountByEmail(from) ;
            // A fresh MailAccountBean is built here rather than taken from the getAccount cache.
            MailAccount mailAccount = new MailAccountBean(account);

            if (outBox != null) {
                loadMails(mailAccount, outBox, 1, new MailUpdateCallback<List<Mail>>() {
                    @Override
                    public void onRefresh(List<Mail> result) {

                    }

                    @Override
                    public void onUpdate(int i) {

                    }

                    @Override
                    public void onFailure(String code, String error) {

                    }

                    @Override
                    public void onSuccess(List<Mail> result) {
                        getSendFailMailCountCallback.onGetSendFailMailCount(result.size());
                    }
                });
            } else {
                getSendFailMailCountCallback.onGetSendFailMailCount(0);
            }

        } else {
            getSendFailMailCountCallback.onGetSendFailMailCount(0);
        }
    }

    /**
     * Switches the current account to its outbox through onSwitch with sortChange true; nothing
     * happens when the folder list screen or its outbox is unavailable.
     */
    @Override
    public void switchToOutbox(){
        FolderListFragment olf = FolderListFragment.sInstance;
        if (olf != null){
            MailFolder outBox = olf.getFolderByType(MailFolder.Type.OUTBOX);
            if (outBox != null) {
                onSwitch(getCurrentAccount(), outBox , true);
            }
        }

    }


    /**
     * Builds a MailAccountBean from the Account and, when the account has a ServerConfig,
     * overrides IMAP and SMTP hosts, ports and security from it before validating on the pool. The
     * controller's methods are therefore called on pool threads.
     */
    public void login(Account account, boolean vSmtp, final LoginProcessController loginProcessController){
        final MailAccount mailAccount = new MailAccountBean(account);
        final ServerConfig config = account.getConfig();
        if (config != null) {
            // The login name for both servers is the account email; the ssl setting becomes a
            // Security value through parseValue.
            mailAccount.setImap(config.getImap().getHost(), mailAccount.getEmail(), config.getImap().getPort(), MailAccount.Security.parseValue(config.getImap().getSsl()));
            mailAccount.setSmtp(config.getSmtp().getHost(), mailAccount.getEmail(), config.getSmtp().getPort(), MailAccount.Security.parseValue(config.getSmtp().getSsl()));
        }
        if (account.getmServerUrl() != null) {
            mailAccount.setServerUrl(account.getmServerUrl());
        }

        // goOnValidateK9 queues another task through validateK9Account, so login makes two hops
        // through the pool before the server is contacted.
        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                goOnValidateK9(mailAccount, vSmtp, loginProcessController);
            }
        });
    }

    /**
     * Same as login with vSmtp false: setImapSmtpSetting is not called and K9Api.validateAccount
     * receives false.
     */
    public void login(Account account, LoginProcessController loginProcessController){
        login(account, false, loginProcessController);
    }

    /**
     * When vSmtp is set the controller may adjust the account before it is validated.
     */
    private void goOnValidateK9(final MailAccount mailAccount, boolean vSmtp, final LoginProcessController loginProcessController){
        if (vSmtp) {
            loginProcessController.setImapSmtpSetting(mailAccount);
        }
        validateK9Account(mailAccount, vSmtp, new MailActionCallback<JSONObject>(){
            // Success is reported before the account's users are stored; a storage failure is only
            // printed and does not turn the login into a failure.
            @Override public void onSuccess(JSONObject result) {
                loginProcessController.onLoginSuccess(mailAccount);

                try {
                    mDbApi.setMailUsers(mailAccount);
                } catch (MailChatException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                loginProcessController.onLoginFail(mailAccount, errorCode, errorMessage);
            }
        });
    }

    /**
     * Returns the installed versionCode as text, or "0" when the package lookup fails.
     */
    public String getVersionCode(){
        String vn = "0" ;
        try {
            vn = "" + MailChatApplication.getInstance().getPackageManager().getPackageInfo( MailChatApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return vn ;
    }

    /**
     * Wraps the Account in a new MailAccountBean and copies the settings onto it.
     */
    public void saveMailServerSetting(MailAccount config, Account account){
        saveMailServerSetting(config,new MailAccountBean(account));
    }

    /**
     * Copies the six folder names, IMAP and SMTP settings, password and server URL from config
     * onto mailAccount and persists them with save(); config is only read.
     */
    public void saveMailServerSetting(MailAccount config, MailAccount mailAccount){
        mailAccount.setFolders(config.getInboxFolder(), config.getOutboxFolder(), config.getSentFolder(), config.getDraftFolder(), config.getTrashFolder(), config.getSpamFolder());
        mailAccount.setImap(config.getImapServer(), config.getImapUser(), config.getImapPort(), config.getImapSecurity());
        mailAccount.setSmtp(config.getSmtpServer(), config.getSmtpUser(), config.getSmtpPort(), config.getSmtpSecurity());
        mailAccount.setPassword(config.getPassword());
        mailAccount.setServerUrl(config.getServerUrl());
        mailAccount.save();
    }

    /**
     * Runs MaApi.validateAccount on the pool and retries once. Only when both tries throw does the
     * callback get "500", carrying the first exception's message; success reports null.
     */
    public void validateMaAccount(final MailAccount mailAccount, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "Validate Mail Account illegal parameter");
            }
            return;
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    mMaApi.validateAccount(mailAccount);
                }catch (Exception e){
                    Log.e(TAG, "MaApi.validateAccount() failed", e);
                    try {
                        mMaApi.validateAccount(mailAccount);
                    }catch (Exception e2){
                        Log.e(TAG, "MaApi.validateAccount() failed again", e2);
                        if (mailCallback != null){
                            mailCallback.onFailure("500", "Validate Mail Account " + ERROR_INVOKE_FAILED + " [" + e.getMessage() + "]");
                        }
                        return;
                    }
                }
                if (mailCallback != null){
                    mailCallback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Runs K9Api.validateAccount on the pool. On failure it records the root cause's message and
     * class for the login tips before calling onFailure with the top-level message, so
     * getCurrentLoginMainTip can be called from inside that callback. Success reports a null
     * JSONObject.
     */
    public void validateK9Account(final MailAccount mailAccount, final boolean vSmtp, final MailActionCallback<JSONObject> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "Validate Mail Account illegal parameter");
            }
            return;
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    Log.i(TAG, "【Email 开始验证】" + mailAccount.getEmail());
                    Log.i(TAG, "【IMAP 开始验证】" + mailAccount.getImapServer() + ":" + mailAccount.getImapPort() + " " + mailAccount.getImapSecurity());
                    Log.i(TAG, "【SMTP 开始验证】" + mailAccount.getSmtpServer() + ":" + mailAccount.getSmtpPort() + " " + mailAccount.getSmtpSecurity());
                    mK9Api.validateAccount(mailAccount, vSmtp);
                }catch (Exception e){
                    Log.e(TAG, "K9Api.validateAccount() failed", e);
                    Log.i(TAG, "帐号【%s】认证失败", mailAccount.getEmail());
                    Log.i(TAG, "IMAP配置【%s】", mailAccount.getImapServer() + ":" + mailAccount.getImapPort() + " " + mailAccount.getImapSecurity());
                    Log.i(TAG, "SMTP配置【%s】", mailAccount.getSmtpServer() + ":" + mailAccount.getSmtpPort() + " " + mailAccount.getSmtpSecurity());

                    Log.printErrStackTrace(TAG, e, "\r\n");

                    // Follows getCause until it is null to reach the innermost exception; an
                    // SSLHandshakeException wrapped in other exceptions ends the loop here, and
                    // its simple name selects the SSL tip.
                    Throwable cause = e;
                    while (cause.getCause() != null){
                        cause = cause.getCause();
                    }
                    setCurrentValidateError(cause.getMessage());
                    setCurrentValidateErrorClass(cause.getClass().getSimpleName());

                    if (mailCallback != null){
                        mailCallback.onFailure("500", "Validate Mail Account " + ERROR_INVOKE_FAILED + " [" + e.getMessage() + "]");
                    }
                    return;
                }

                if (mailCallback != null){
                    mailCallback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Creates a folder on the server on a pool thread. The boolean from K9Api decides between
     * onSuccess(null) and onFailure("500"), and an exception also gives "500" with its message.
     * The local folder list is not touched; a later loadFolders with refresh set picks up the
     * server's list.
     */
    public void creatFolder(final MailAccount mailAccount,final String name,final MailActionCallback<JSONObject> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "creatFolder() mailAccount is null");
            }
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    boolean isVerified = mK9Api.creatFolder(mailAccount,name);
                    if (mailCallback != null){
                        if(isVerified){
                            mailCallback.onSuccess(null);
                        }else{
                            mailCallback.onFailure("500", "creatFolder() " + " false");
                        }
                    }

                }catch (Exception e){
                    Log.e("creatFolder", e.getMessage());
                    e.printStackTrace();
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "creatFolder() " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same pattern as creatFolder, deleting the named folder on the server only.
     */
    public void delectFolder(final MailAccount mailAccount,final String name,final MailActionCallback<JSONObject> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "delectFolder() mailAccount is null");
            }
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    boolean isVerified = mK9Api.delectFolder(mailAccount,name);
                    if (mailCallback != null){
                        if(isVerified){
                            mailCallback.onSuccess(null);
                        }else{
                            mailCallback.onFailure("500", "delectFolder() " + " false");
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("delectFolder", e.getMessage());
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "delectFolder() " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same pattern as creatFolder, renaming folder name to newname on the server only.
     */
    public void renameFolder(final MailAccount mailAccount,final String name,final String newname,final MailActionCallback<JSONObject> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "renameFolder() mailAccount is null");
            }
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    boolean isVerified = mK9Api.renameFolder(mailAccount,name,newname);
                    if (mailCallback != null){
                        if(isVerified){
                            mailCallback.onSuccess(null);
                        }else{
                            mailCallback.onFailure("500", "renameFolder() " + " false");
                        }
                    }

                }catch (Exception e){
                    Log.e("renameFolder", e.getMessage());
                    e.printStackTrace();
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "renameFolder() " + e.getMessage());
                    }
                }
            }
        });
    }
    /**
     * Answers from the store when refresh is false and at least one folder is stored. Otherwise
     * the stored list (possibly null or empty) is shown through onRefresh, unless the store read
     * throws, and the server list is fetched, stored as a replacement and reported through
     * onSuccess. For example refresh false with 0 stored folders still goes to the server. A
     * server failure gives "500", after any earlier onRefresh.
     */
    public void loadFolders(final MailAccount mailAccount, final boolean refresh, final MailUpdateCallback<List<MailFolder>> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "loadFolderList() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "【%s】加载帐号【%s】的文件夹列表", refresh ? "远程" : "本地", mailAccount.getEmail());

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                // Stays true unless the server fetch throws; a failed store read alone does not
                // fail the load.
                boolean searchSuccess = true;
                List<MailFolder> getMfs = null;
                try {
                    getMfs = mDbApi.getFolders(mailAccount);
                    if (!refresh && getMfs != null && getMfs.size() > 0){
                        if (mailCallback != null){
                            mailCallback.onSuccess(getMfs);
                        }
                        return;
                    }

                    if (mailCallback != null){
                        mailCallback.onRefresh(getMfs);
                    }
                }catch (Exception e){
                    Log.e(TAG, "MailDbApi.getFolders() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                }

                List<MailFolder> k9Folders;
                try {
                    k9Folders = mK9Api.getFolders(mailAccount);
                    try {
                        // The server's list replaces the stored one. If storing fails, the result
                        // is still reported as success, with the server's list.
                        getMfs = mDbApi.setFolders(mailAccount, k9Folders, true);
                    }catch (Exception e){
                        Log.e(TAG, "MailDbApi.setFolders() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                        getMfs = k9Folders;
                    }
                }catch (Exception e){
                    Log.e(TAG, "K9Api.getFolders() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                    searchSuccess = false;
                }

                if (searchSuccess){
                    if (mailCallback != null){
                        mailCallback.onSuccess(getMfs);
                    }
                }else{
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "loadFolders() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Fills folder status into the given mfs objects in place through mMaApi and reports that same
     * list. When the status fetch is not enabled the list comes back unchanged as success. mfs
     * must not be null, because its size is logged before the task is queued.
     */
    public void loadFoldersStatus(final MailAccount mailAccount, final List<MailFolder> mfs, final MailActionCallback<List<MailFolder>> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "loadFoldersStatus() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "获取帐号【%s】的【%s】个文件夹状态", mailAccount.getEmail(), mfs.size());

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                boolean searchSuccess = true;
                // Folder status is only fetched from MA for the 35 cloud service with unread counts enabled
                if(GlobalPreferences.is35CloudService()
                        && GlobalPreferences.is35FolderUnreadCount()){
                    // One retry; only a second failure turns the result into "500".
                    try {
                        mMaApi.getFoldersStatus(mailAccount, mfs);
                    }catch (Exception e){
                        Log.e(TAG, "MaApi.getFoldersStatus() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");

                        try {
                            mMaApi.getFoldersStatus(mailAccount, mfs);
                        }catch (Exception e2){
                            Log.e(TAG, "MaApi.getFoldersStatus() failed again", e2);
                            Log.printErrStackTrace(TAG, e2, "\r\n");
                            searchSuccess = false;
                        }
                    }
                }

                if (searchSuccess){
                    if (mailCallback != null){
                        mailCallback.onSuccess(mfs);
                    }
                }else{
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "loadFoldersStatus() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Synchronous lookup of the stored folder that holds mail; store errors become
     * MailChatException with ERROR_INVOKE_FAILED.
     */
    public MailFolder getFolder(MailAccount mailAccount, Mail mail) throws MailChatException{
        if (mailAccount == null || mail == null){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        MailFolder mf;
        try {
            mf = mDbApi.getFolder(mailAccount, mail);
        }catch (Exception e){
            Log.e(TAG, "MailDbApi.getFolder() failed", e);
            Log.printErrStackTrace(TAG, e, "\r\n");
            throw new MailChatException(ERROR_INVOKE_FAILED);
        }

        return mf;
    }

    /**
     * Synchronously makes sure the given mails have content, filling the same objects in place.
     * Only mails neither partial nor downloaded are handled: the store is tried first, the server
     * for those still missing, and the server results are stored. Example: of 5 mails 2 are
     * downloaded, the store fills 1 of the other 3, the server fills the last 2, and those 2 are
     * saved. It throws when any stay unfilled or saving fails.
     */
    public void getMails(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mails) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mails == null){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        Log.i(TAG, "同步加载帐号【%s】的【%s】文件夹【%d】封指定邮件", mailAccount.getEmail(), mailFolder.getPath(), mails.size());

        List<Mail> downloadMails = collectRemoteMails(mails);
        if (downloadMails.size() == 0){
            return;
        }

        // A store failure is only logged, and the whole list goes on to the server.
        try {
            mDbApi.getMails(mailAccount, mailFolder, downloadMails);

            // Recomputed so only mails the store could not fill are fetched and later saved.
            downloadMails = collectRemoteMails(downloadMails);
            if (downloadMails.size() == 0){
                return;
            }
        }catch (Exception e){
            Log.e(TAG, "MailDbApi.getMails() failed", e);
            Log.printErrStackTrace(TAG, e, "\r\n");
        }

        List<Mail> remoteMails = collectRemoteMails(downloadMails);
        if (remoteMails.size() > 0){
            try {
                mK9Api.getMails(mailAccount, mailFolder, remoteMails, null);
            } catch (Exception e) {
                Log.e(TAG, "K9Api.getMails() failed", e + Arrays.toString(remoteMails.toArray()));
                Log.printErrStackTrace(TAG, e, "\r\n");
            }
        }

        // Checking remoteMails again catches mails the server left unfilled, including all of them
        // when the server call threw.
        if (collectRemoteMails(remoteMails).size() == 0){
            try {
                mDbApi.setMails(mailAccount, mailFolder, downloadMails);
                return;
            }catch (Exception e){
                Log.e(TAG, "MailDbApi.setMails() failed", e);
                Log.printErrStackTrace(TAG, e, "\r\n");
            }
        }

        throw new MailChatException(ERROR_INVOKE_FAILED);
    }

    /**
     * Single-mail form of getMails: store first, then server, then the result is stored. It
     * returns as soon as isDownloaded is true and throws when the mail is still not downloaded or
     * cannot be saved.
     */
    public void getMail(MailAccount mailAccount, MailFolder mailFolder, Mail mail) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mail == null){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        Log.i(TAG, "同步加载帐号【%s】的【%s】文件夹的指定邮件详情【%d】", mailAccount.getEmail(), mailFolder.getPath(), mail.getUid());

        if (mail.isDownloaded()){
            return;
        }

        try {
            mDbApi.getMail(mailAccount, mailFolder, mail);
            if (mail.isDownloaded()){
                return;
            }
        }catch (Exception e){
            Log.e(TAG, "MailDbApi.getMail() failed", e);
            Log.printErrStackTrace(TAG, e, "\r\n");
        }

        if (!mail.isDownloaded()){
            try {
                mK9Api.getMail(mailAccount, mailFolder, mail);
            }catch (Exception e){
                Log.e(TAG, "K9Api.getMail() failed", e);
                Log.printErrStackTrace(TAG, e, "\r\n");
            }
        }

        if (mail.isDownloaded()){
            try {
                mDbApi.setMail(mailAccount, mailFolder, mail);
                return;
            }catch (Exception e){
                Log.e(TAG, "MailDbApi.setMail() failed", e);
                Log.printErrStackTrace(TAG, e, "\r\n");
            }
        }

        throw new MailChatException(ERROR_INVOKE_FAILED);
    }

    /**
     * Reads mails from the store only, passing count to MailDbApi.getMails; a store error yields
     * an empty list.
     */
    public List<Mail> loadMails(final MailAccount mailAccount, final MailFolder mailFolder, final int count){
        List<Mail> getMails = new ArrayList<Mail>();

        try {
            getMails = mDbApi.getMails(mailAccount, mailFolder, count);
        }catch (Exception e){
            Log.e(TAG, "MailDbApi.getMails() failed", e);
            Log.printErrStackTrace(TAG, e, "\r\n");
        }

        return getMails;
    }

    /**
     * Loads a folder's latest mails and reconciles them with the server, calling onRefresh several
     * times as the list improves and onSuccess once with the final list. Order: show stored mails,
     * fetch server ids, delete stored mails the server lacks, download new ones, drop deleted or
     * vanished entries, refresh flags, then upload local-only mails in SENT (when enabled) and
     * DRAFT. A failed id fetch, download, save or flag refresh reports onFailure and stops; failed
     * store reads, the stale deletion and the upload are only logged.
     */
    public void loadMails(final MailAccount mailAccount, final MailFolder mailFolder, final int count, final MailUpdateCallback<List<Mail>> mailCallback){
        if (mailAccount == null || mailFolder == null || count < 1){
            if (mailCallback != null){
                mailCallback.onFailure("400", "loadMails() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        if (mailFolder.getType() != MailFolder.Type.OUTBOX){
            Log.i(TAG, "异步加载帐号【%s】的【%s】文件夹的最新【%d】封邮件列表", mailAccount.getEmail(), mailFolder.getPath(), count);
        }


        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                // localMails also holds mails marked local, as createMail marks composed ones,
                // while localMailsExcludeLocal holds only server-backed mails; both reads use the
                // same count.
                List<Mail> localMails = new ArrayList<Mail>();
                try {
                    localMails = mDbApi.getMails(mailAccount, mailFolder, count);
                }catch (Exception e){
                    Log.e(TAG, "MailDbApi.getMails() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                }
                List<Mail> localMailsExcludeLocal = new ArrayList<Mail>();
                try {
                    localMailsExcludeLocal = mDbApi.getMailsExcludeLocal(mailAccount, mailFolder, count);
                }catch (Exception e){
                    Log.e(TAG, "MailDbApi.getMails() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                }

                // Each server-backed entry of localMails is replaced by the object with the same
                // uid from localMailsExcludeLocal, so both lists share those objects. An entry
                // with no match, or with uid -1, becomes null, and a null still present at the
                // filtering loop fails the load.
                for (int i=0; i<localMails.size(); i++){
                    Mail localMail = localMails.get(i);
                    if (!localMail.isLocal()) {
                        localMails.set(i, getMailFromMails(localMailsExcludeLocal, localMail.getUid()));
                    }
                }

                if (mailCallback != null){
                    mailCallback.onRefresh(localMails);
                }

                List<Mail> k9mails;
                try {
                    // For the outbox no server call is made and the id list is empty; as a result
                    // every outbox mail in localMailsExcludeLocal counts as missing from the
                    // server and is deleted from the store.
                    if (mailFolder.getType() == MailFolder.Type.OUTBOX) {
                        k9mails = new ArrayList<Mail>();
                    } else {
                        k9mails = mK9Api.getMailsId(mailAccount, mailFolder, count);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.getMailsId() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                    // With a callback present, an AuthenticationFailedException as root cause
                    // marks the account unauthenticated and is reported as "401" with the root
                    // message; any other failure is "500" with the top-level message. Without a
                    // callback the account is left as it is.
                    Throwable cause = e;
                    while (cause.getCause() != null){
                        cause = cause.getCause();
                    }
                    if (mailCallback != null){
                        if (cause instanceof AuthenticationFailedException) {
                            mailAccount.setAuthenticated(false);
                            mailCallback.onFailure("401", cause.getMessage());
                        } else {
                            mailCallback.onFailure("500", e.getMessage());
                        }
                    }
                    return;
                }

                // Copy of the full server id list: k9mails is trimmed to new mails only, but the
                // filtering loop needs every id the server reported.
                List<Mail> k9mails_backup = new ArrayList<Mail>();
                k9mails_backup.addAll(k9mails);

                // Splits the stored server-backed mails: a uid also on the server is removed from
                // k9mails, a uid not on the server is queued for deletion. Example: stored uids
                // 10, 11, 12 and server uids 11, 12, 13 leave k9mails holding 13 and queue 10.
                List<Mail> deleteMails = new ArrayList<Mail>();
                for (Mail localMail : localMailsExcludeLocal){
                    Mail k9mail = getMailFromMails(k9mails, localMail.getUid());
                    if (k9mail != null){
                        k9mails.remove(k9mail);
                        continue ;
                    }

                    deleteMails.add(localMail);
                }

                // The stale mails are removed from the store and the list is re-read and shown; a
                // failure here is only logged and the load goes on.
                if (deleteMails.size() > 0){
                    try {
                        mDbApi.deleteMails(mailAccount, mailFolder, deleteMails, true);

                        localMails = mDbApi.getMails(mailAccount, mailFolder, count);
                        if (mailCallback != null){
                            mailCallback.onRefresh(localMails);
                        }
                    }catch (Exception e){
                        Log.e(TAG, "MailDbApi.deleteMails() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                    }
                }

                // Downloads the new mails. Partial results arrive through the inner onRefresh,
                // which, when the caller gave a callback, stores the whole new list and shows a
                // re-read; the other inner callbacks are empty, so completion comes from getMails
                // returning and failure from its exception.
                if (k9mails.size() > 0){
                    try {
                        final List<Mail> finalK9mails = k9mails;
                        mK9Api.getMails(mailAccount, mailFolder, k9mails, new MailUpdateCallback<List<Mail>>(){
                            @Override
                            public void onRefresh(List<Mail> result) {
                                if (mailCallback != null) {
                                    try {
                                        mDbApi.setMails(mailAccount, mailFolder, finalK9mails);

                                        List<Mail> getMails = mDbApi.getMails(mailAccount, mailFolder, count);
                                        if (mailCallback != null) {
                                            mailCallback.onRefresh(getMails);
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "MailDbApi.setMails() failed", e);
                                        Log.printErrStackTrace(TAG, e, "\r\n");
                                        if (mailCallback != null) {
                                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onSuccess(List<Mail> result) {

                            }

                            @Override
                            public void onFailure(String errorCode, String errorMessage) {

                            }

                            @Override
                            public void onUpdate(int progress) {

                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "K9Api.getMails() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }

                    // Senders and recipients of newly downloaded mails become contacts, except in
                    // the spam folder.
                    if (mailFolder.getType() != MailFolder.Type.SPAM){
                        collectContactsFromMails(k9mails, mailAccount.getEmail());
                    }

                    // Stores the downloaded mails and re-reads the list, so localMails now holds
                    // fresh store objects for the filtering that follows.
                    try {
                        mDbApi.setMails(mailAccount, mailFolder, k9mails);

                        localMails = mDbApi.getMails(mailAccount, mailFolder, count);
                        if (mailCallback != null){
                            mailCallback.onRefresh(localMails);
                        }
                    }catch (Exception e){
                        Log.e(TAG, "MailDbApi.setMails() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                        if (mailCallback != null){
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                }

                // Drops server-backed entries that are marked deleted or whose uid is not in the
                // server's full id list; i-- keeps the index on the element that slid into the
                // removed slot. Local-only mails are kept. Example: with server uids 11, 12, 13 a
                // stored entry with uid 10 is removed.
                for (int i=0; i<localMails.size(); i++){
                    Mail localMail = localMails.get(i);
                    if (localMail == null) {
                        Log.e(TAG, "loadMails() got empty mail");

                        if (mailCallback != null){
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                    if (!localMail.isLocal() && (localMail.isDeleted() || getMailFromMails(k9mails_backup, localMail.getUid()) == null)){
                        localMails.remove(localMail);
                        i--;
                    }
                }

                // Flags are refreshed for server-backed mails not in k9mails, that is not
                // downloaded in this pass; in the SENT folder every server-backed mail is
                // refreshed. Entries are matched by uid because the re-read created new objects.
                List<Mail> changeFlagMails = new ArrayList<Mail>();
                for (Mail localMail : localMails){
                    if (!localMail.isLocal()) {
                        if (mailFolder.getType() == MailFolder.Type.SENT || getMailFromMails(k9mails, localMail.getUid()) == null) {
                            changeFlagMails.add(localMail);
                        }
                    }
                }

                // The server flags are written into the mail objects, the list is shown, and only
                // mails whose isChanged is set are saved; the mark is cleared after a successful
                // save so those mails are not treated as changed on a later pass.
                if (changeFlagMails.size() > 0){
                    try {
                        mK9Api.getMailsFlag(mailAccount, mailFolder, changeFlagMails);
                    }catch (Exception e){
                        Log.e(TAG, "K9Api.getMailsFlag() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                        if (mailCallback != null){
                            mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }

                    if (mailCallback != null){
                        mailCallback.onRefresh(localMails);
                    }

                    List<Mail> saveMails = new ArrayList<Mail>();
                    for (Mail changeFlagMail : changeFlagMails){
                        if (changeFlagMail.isChanged()){
                            saveMails.add(changeFlagMail);
                        }
                    }

                    if (saveMails.size() > 0){
                        try {
                            mDbApi.setMails(mailAccount, mailFolder, saveMails);
                            for (Mail saveMail : saveMails) {
                                saveMail.setChanged(false);
                            }
                        }catch (Exception e){
                            Log.e(TAG, "MailDbApi.setMails() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                            if (mailCallback != null){
                                mailCallback.onFailure("500", "loadMails() " + ERROR_INVOKE_FAILED);
                            }
                            return;
                        }
                    }
                }

                // Reached only when every reported failure above was avoided, since each of those
                // returns early.
                mailFolder.setLastRefreshTime(System.currentTimeMillis());

                // Local-only mails in SENT (when the upload preference is on) and in DRAFT are
                // appended to the server and then stored again; a failure is logged and the load
                // still ends in onSuccess.
                if (GlobalPreferences.isUploadSentMail() && mailFolder.getType() == MailFolder.Type.SENT){
                    List<Mail> appendMails = new ArrayList<>();
                    for (Mail localMail : localMails) {
                        if (localMail.isLocal()) {
                            appendMails.add(localMail);
                        }
                    }

                    if (appendMails.size() > 0){
                        try {
                            mK9Api.appendMails(mailAccount, mailFolder, appendMails);
                            mDbApi.setMails(mailAccount, mailFolder, appendMails);
                        }catch (Exception e){
                            Log.e(TAG, "K9Api.appendMails() or MailDbApi.setMails() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                        }
                    }
                } else if (mailFolder.getType() == MailFolder.Type.DRAFT){
                    List<Mail> appendMails = new ArrayList<>();
                    for (Mail localMail : localMails) {
                        if (localMail.isLocal()) {
                            appendMails.add(localMail);
                        }
                    }

                    if (appendMails.size() > 0){
                        try {
                            mK9Api.appendMails(mailAccount, mailFolder, appendMails);
                            mDbApi.setMails(mailAccount, mailFolder, appendMails);
                        }catch (Exception e){
                            Log.e(TAG, "K9Api.appendMails() or MailDbApi.setMails() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                        }
                    }
                }

                // The final list holds local-only mails plus server-backed mails still present on
                // the server.
                if (mailCallback != null){
                    mailCallback.onSuccess(localMails);
                }
            }
        });
    }

    /**
     * Searches the store for mails exchanged with contactEmail; when it equals the account's own
     * email the to-self search is used. A null contactEmail throws inside the try and is reported
     * as "500".
     */
    public void searchMails(MailAccount mailAccount, String contactEmail, MailActionCallback<List<Mail>> mailCallback){
        if (mailAccount == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "searchMails() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "搜索帐号【%s】与帐号【%s】的往来邮件", mailAccount.getEmail(), contactEmail);

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                boolean searchSuccess = true;
                List<Mail> getMails = null;
                try {
                    if (contactEmail.equals(mailAccount.getEmail())){
                        getMails = mDbApi.searchMailToSelf(mailAccount, contactEmail);
                    }else {
                        getMails = mDbApi.searchMail(mailAccount, contactEmail);
                    }
                }catch (Exception e){
                    Log.e(TAG, "MailDbApi.searchMails() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                    searchSuccess = false;
                }

                if (searchSuccess){
                    if (mailCallback != null){
                        mailCallback.onSuccess(getMails);
                    }
                }else{
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "searchMails() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Searches a folder either on the server (remote set, through searchMailsId) or in the store.
     * Blank content answers with an empty list without searching; other content is trimmed first,
     * so "  invoice " searches for "invoice".
     */
    public void searchMails(final MailAccount mailAccount, final MailFolder mailFolder, final Mail.SearchRange searchRange, final String content, final boolean remote, final MailActionCallback<List<Mail>> mailCallback){
        if (mailAccount == null || mailFolder == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "searchMails() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "以【%s】关键字【%s】搜索帐号【%s】的【%s】文件夹", content, remote ? "远程" : "本地", mailAccount.getEmail(), mailFolder.getPath());

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                List<Mail> getMails;
                if (StringUtils.isBlank(content)){
                    getMails = new ArrayList<Mail>();
                } else {
                    boolean searchSuccess = true;
                    String finalContent = content.trim();

                    if (remote) {
                        try {
                            getMails = mK9Api.searchMailsId(mailAccount, mailFolder, searchRange, finalContent);
                        } catch (Exception e) {
                            Log.e(TAG, "K9Api.searchMailsId() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                            getMails = null;
                            searchSuccess = false;
                        }
                    } else {
                        try {
                            getMails = mDbApi.searchMails(mailAccount, mailFolder, searchRange, finalContent);
                        } catch (Exception e) {
                            Log.e(TAG, "MailDbApi.searchMails() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                            getMails = null;
                            searchSuccess = false;
                        }
                    }

                    if (!searchSuccess) {
                        if (mailCallback != null) {
                            mailCallback.onFailure("500", "searchMails() " + ERROR_INVOKE_FAILED);
                        }
                        return;
                    }
                }

                if (mailCallback != null) {
                    mailCallback.onSuccess(getMails);
                }
            }
        });
    }

    /**
     * Pushes one flag change to the server for mails that are not local-only; local-only mails are
     * skipped without error. Bad arguments throw MailChatException("400", true). A server error
     * throws "500" with the exception attached, the second argument being
     * MessagingException.isPermanentFailure(), or false for any other exception type.
     */
    private void setMailsFlagSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mails, Mail.Flag mailFlag, boolean mailFlagValue) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1
                || (mailFlag != Mail.Flag.ANSWERED && mailFlag != Mail.Flag.UNREAD && mailFlag != Mail.Flag.FLAGGED)){
            throw new MailChatException("400", true);
        }

        List<Mail> remoteMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (!mail.isLocal()){
                remoteMails.add(mail);
            }
        }

        boolean invokeSuccess = true;

        Exception exception = null;
        if (remoteMails.size() > 0) {
            try {
                mK9Api.setMailsFlag(mailAccount, mailFolder, remoteMails, mailFlag, mailFlagValue);
            } catch (Exception e) {
                exception = e;
                invokeSuccess = false;
                Log.e(TAG, "K9Api.setMailsFlag() failed", exception);
                Log.printErrStackTrace(TAG, exception, "\r\n");
            }
        }

        if (!invokeSuccess){
            throw new MailChatException("500", exception instanceof MessagingException && ((MessagingException)exception).isPermanentFailure(), exception);
        }
    }

    /**
     * Applies a flag change optimistically: the mail objects and the store are updated,
     * onSuccess(null) and onUpdate run on the caller's thread, and only then is the server updated
     * on the pool. A server failure therefore calls onFailure("500") after onSuccess has already
     * fired, and the local change stays.
     */
    public void setMailsFlag(final MailAccount mailAccount, final MailFolder mailFolder, final List<Mail> mails, final Mail.Flag mailFlag, final boolean mailFlagValue, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1
                || (mailFlag != Mail.Flag.ANSWERED && mailFlag != Mail.Flag.UNREAD && mailFlag != Mail.Flag.FLAGGED)){
            if (mailCallback != null){
                mailCallback.onFailure("400", "setMailsFlag() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "设置帐号【%s】的【%s】文件夹【%d】封邮件的状态", mailAccount.getEmail(), mailFolder.getPath(), mails.size());

        // Flagging raises the contact weight of each mail's first sender by 1 for this account. A
        // mail without a sender throws; the catch logs it, and the remaining mails are not
        // weighted.
        try {
            if (mailFlag == Mail.Flag.FLAGGED && mailFlagValue) {
                for (Mail mail : mails) {
                    String address = mail.getFrom().get(0).getAddress();
                    BaseContactManager.getInstance().upgradeContactWeight(address, 1, mailAccount.getEmail());
                }
            }
        } catch (Exception e) {
            Log.e("setMailsFlag", e.getLocalizedMessage());
        }

        // finalMails is a new list holding the same mail objects, so the background task does not
        // see later changes the caller makes to its own list.
        final List<Mail> finalMails = new ArrayList<Mail>();
        for (Mail resetMail : mails){
            finalMails.add(resetMail);

            switch (mailFlag){
                case ANSWERED:
                    resetMail.setAnswered(mailFlagValue);
                    break;
                case UNREAD:
                    resetMail.setUnread(mailFlagValue);
                    break;
                case FLAGGED:
                    resetMail.setFlagged(mailFlagValue);
                    break;
            }
        }

        // A store failure is only logged; success is still reported.
        try {
            mDbApi.setMails(mailAccount, mailFolder, mails);
        }catch (Exception e){
            Log.e(TAG, "MailDbApi.setMailsFlag() failed", e);
            Log.printErrStackTrace(TAG, e, "\r\n");
        }

        if (mailCallback != null){
            mailCallback.onSuccess(null);
        }

        onUpdate(mailAccount, mailFolder, mails);

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    setMailsFlagSync(mailAccount, mailFolder, finalMails, mailFlag, mailFlagValue);
                } catch (MailChatException e) {
                    Log.e("setMailsFlag", e.getLocalizedMessage());
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "setMailsFlag() " + ERROR_INVOKE_FAILED);
                    }
                }

            }
        });
    }

    /**
     * Synchronous move for callers that wait: local-only mails are moved in the store one by one
     * and server mails are moved on the server. The callback fires only when server mails exist,
     * onSuccess when the move works and onFailure("400") when it throws; a list of only local
     * mails gets no callback. Anything thrown by MailDbApi.moveMail is not caught here.
     */
    public void moveMailsSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mails, MailFolder newMailFolder, MailActionCallback<Void> mailCallback) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1 || newMailFolder == null){

            if (mailCallback != null){
                mailCallback.onFailure("400", "moveMails() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        List<Mail> remoteMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (mail.isLocal()){
                mDbApi.moveMail(mailAccount, mailFolder, mail, newMailFolder);
            }else{
                remoteMails.add(mail);
            }
        }

        if (remoteMails.size() > 0){
            try {
                mK9Api.moveMails(mailAccount, mailFolder, remoteMails, newMailFolder);

                if (mailCallback != null){
                    mailCallback.onSuccess(null);
                }
            }catch (Exception e){
                Log.e(TAG, "K9Api.moveMails() failed", e);
                Log.printErrStackTrace(TAG, e, "\r\n");

                if (mailCallback != null){
                    mailCallback.onFailure("400", "moveMails() " + ERROR_ILLEGAL_PARAMETER);
                }
            }
        }
    }

    /**
     * Background half of moveMails: only the server-backed mails are moved, on the server, since
     * moveMails has already updated the store. Throws like setMailsFlagSync on bad arguments or
     * server failure.
     */
    private void moveMailsSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mails, MailFolder newMailFolder) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1 || newMailFolder == null){
            throw new MailChatException("400", true);
        }

        List<Mail> remoteMails = new ArrayList<Mail>();
        List<Mail> localMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (mail.isLocal()){
                localMails.add(mail);
            }else{
                remoteMails.add(mail);
            }
        }

        boolean invokeSuccess = true;

        Exception exception = null;
        if (remoteMails.size() > 0) {
            try {
                mK9Api.moveMails(mailAccount, mailFolder, remoteMails, newMailFolder);
            } catch (Exception e) {
                exception = e;
                invokeSuccess = false;

                Log.e(TAG, "K9Api.moveMails() failed", exception);
                Log.printErrStackTrace(TAG, exception, "\r\n");
            }
        }

        if (!invokeSuccess){
            throw new MailChatException("500", exception instanceof MessagingException && ((MessagingException)exception).isPermanentFailure(), exception);
        }
    }

    /**
     * Optimistic move. Server-backed mails are removed from the source folder in the store and
     * local-only mails are moved in the store, then onSuccess and onMove run on the caller's
     * thread, and the server move follows on the pool. Server-backed mails are not written into
     * the target folder here; they reach it when loadMails next loads that folder and stores
     * server mails it lacks.
     */
    public void moveMails(final MailAccount mailAccount, final MailFolder mailFolder, final List<Mail> mails, final MailFolder newMailFolder, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1 || newMailFolder == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "moveMails() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "移动帐号【%s】的【%s】文件夹中【%d】封邮件到【%s】文件夹",
                mailAccount.getEmail(), mailFolder.getPath(), mails.size(), newMailFolder.getPath());

        final List<Mail> remoteMails = new ArrayList<Mail>();
        final List<Mail> localMails = new ArrayList<Mail>();
        final List<Mail> finalMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (mail.isLocal()){
                localMails.add(mail);
            }else{
                remoteMails.add(mail);
            }
            finalMails.add(mail);
        }

        // A store failure is logged and the move still reports success.
        try {
            if (remoteMails.size() > 0) {
                mDbApi.deleteMails(mailAccount, mailFolder, remoteMails, true);
            }
            if (localMails.size() > 0) {
                mDbApi.moveMails(mailAccount, mailFolder, localMails, newMailFolder);
            }
        }catch (Exception e){
            Log.e(TAG, "MailDbApi.moveMails() failed", e);
            Log.printErrStackTrace(TAG, e, "\r\n");
        }

        if (mailCallback != null){
            mailCallback.onSuccess(null);
        }

        onMove(mailAccount, mailFolder, mails, newMailFolder);

        // A server failure calls onFailure("500") after the earlier onSuccess; the store changes
        // stay.
        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    moveMailsSync(mailAccount, mailFolder, finalMails, newMailFolder);
                } catch (MailChatException e) {
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "moveMails() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Background half of deleteMails: only the server-backed mails are deleted on the server, with
     * delOnServer passed through; local-only mails were already handled in the store.
     */
    private void deleteMailsSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mails, boolean delOnServer) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1){

            throw new MailChatException("400", true);
        }

        List<Mail> remoteMails = new ArrayList<Mail>();
        List<Mail> localMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (mail.isLocal()){
                localMails.add(mail);
            }else{
                remoteMails.add(mail);
            }
        }

        boolean invokeSuccess = true;

        Exception exception = null;
        if (remoteMails.size() > 0) {
            try {
                mK9Api.deleteMails(mailAccount, mailFolder, remoteMails, delOnServer);
            } catch (Exception e) {
                exception = e;
                invokeSuccess = false;
                Log.e(TAG, "K9Api.deleteMails() failed", exception);
                Log.printErrStackTrace(TAG, exception, "\r\n");
            }
        }

        if (!invokeSuccess){
            throw new MailChatException("500", exception instanceof MessagingException && ((MessagingException)exception).isPermanentFailure(), exception);
        }
    }


    /**
     * Delegates to the store on the caller's thread.
     */
    public void deleteMailWithNoTitleAndContent(MailAccount mailAccount){
        mDbApi.deleteMailWithNoTitleAndContent(mailAccount);
    }

    /**
     * Synchronous delete: local-only mails are deleted in the store one at a time with
     * delOnServer, server-backed mails on the server. As in the synchronous move, the callback
     * fires only when server-backed mails exist, and a list of only local mails gets no callback.
     */
    public void deleteMailsSync(MailAccount mailAccount, MailFolder mailFolder, List<Mail> mails, boolean delOnServer, MailActionCallback<Void> mailCallback) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1){

            if (mailCallback != null){
                mailCallback.onFailure("400", "deleteMailList() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        List<Mail> remoteMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (mail.isLocal()){
                mDbApi.deleteMail(mailAccount, mail, delOnServer);
            }else {
                remoteMails.add(mail);
            }
        }

        if (remoteMails.size() > 0) {
            try {
                mK9Api.deleteMails(mailAccount, mailFolder, remoteMails, delOnServer);

                if (mailCallback != null) {
                    mailCallback.onSuccess(null);
                }
            }catch (Exception e){
                Log.e(TAG, "K9Api.deleteMails() failed", e);
                Log.printErrStackTrace(TAG, e, "\r\n");

                if (mailCallback != null){
                    mailCallback.onFailure("400", "deleteMailList() " + ERROR_ILLEGAL_PARAMETER);
                }
            }
        }
    }

    /**
     * Optimistic delete: the store is updated first (server-backed mails with true, local-only
     * mails with delOnServer), onSuccess and onDelete run on the caller's thread, and the server
     * delete follows on the pool; a server failure calls onFailure after onSuccess.
     */
    public void deleteMails(final MailAccount mailAccount, final MailFolder mailFolder, final List<Mail> mails, final boolean delOnServer, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null || mailFolder == null || mails == null || mails.size() < 1){
            if (mailCallback != null){
                mailCallback.onFailure("400", "deleteMailList() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "删除帐号【%s】的【%s】文件夹中【%d】封邮件", mailAccount.getEmail(), mailFolder.getPath(), mails.size());

        final List<Mail> remoteMails = new ArrayList<Mail>();
        final List<Mail> localMails = new ArrayList<Mail>();
        final List<Mail> finalMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (mail.isLocal()){
                localMails.add(mail);
            }else {
                remoteMails.add(mail);
            }
            finalMails.add(mail);
        }

        try {
            if (remoteMails.size() > 0) {
                mDbApi.deleteMails(mailAccount, mailFolder, remoteMails, true);
            }
            if (localMails.size() > 0){
                mDbApi.deleteMails(mailAccount, mailFolder, localMails, delOnServer);
            }
        }catch (Exception e){
            Log.e(TAG, "MailDbApi.deleteMails() failed", e);
            Log.printErrStackTrace(TAG, e, "\r\n");
        }

        if (mailCallback != null){
            mailCallback.onSuccess(null);
        }

        onDelete(mailAccount, mailFolder, mails);

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    deleteMailsSync(mailAccount, mailFolder, finalMails, delOnServer);
                } catch (MailChatException e) {
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "deleteMails() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Loads one mail's content. Without remote, an already downloaded mail or a downloaded stored
     * copy answers at once through onSuccess. Otherwise the best copy so far is shown through
     * onRefresh, the mail is fetched from the server, stored and reported through onSuccess, and
     * its addresses become contacts outside spam. With remote set the copy is marked not
     * downloaded, which forces the server fetch.
     */
    public void loadMail(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mail, final boolean remote, final MailUpdateCallback<Mail> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "loadMail() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "从【%s】异步加载帐号【%s】的【%s】文件夹的指定邮件详情【%d】", remote ? "远程" : "本地", mailAccount.getEmail(), mailFolder.getPath(), mail.getUid());

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                Mail getMail = mail;

                if (getMail.isDownloaded() && !remote ) {

                    if (mailCallback != null) {
                        mailCallback.onSuccess(getMail);
                    }
                    return;
                }

                try {
                    getMail = mDbApi.getMail(mailAccount, mailFolder, mail);
                    if (getMail.isDownloaded() && !remote) {
                        if (mailCallback != null) {
                            mailCallback.onSuccess(getMail);
                        }
                        return;
                    }
                }catch (Exception e) {
                    Log.e(TAG, "MailDbApi.getMail() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                }

                // getMail here is the stored copy, or the passed mail when the store read threw.
                if (mailCallback != null){
                    mailCallback.onRefresh(getMail);
                }

                if (remote) {
                    getMail.setDownloaded(false);
                }

                // The fetch is given the original mail and its return value replaces getMail; if
                // the fetch throws, getMail stays not downloaded and the method ends in onFailure.
                if (!getMail.isDownloaded()) {
                    try {
                        getMail = mK9Api.getMail(mailAccount, mailFolder, mail);
                    } catch (Exception e) {
                        Log.e(TAG, "K9Api.getMail() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                    }
                }

                if (getMail.isDownloaded()){
                    try {
                        mDbApi.setMail(mailAccount, mailFolder, getMail);

                        if (mailCallback != null){
                            mailCallback.onSuccess(getMail);
                        }

                        if (mailFolder.getType() != MailFolder.Type.SPAM){
                            collectContactsFromMails(Collections.singletonList(getMail), mailAccount.getEmail());
                        }
                        return;
                    }catch (Exception e){
                        Log.e(TAG, "MailDbApi.setMail() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                        // When storing fails the fetched mail is still shown through onRefresh,
                        // but the call ends in onFailure.
                        if (mailCallback != null){
                            mailCallback.onRefresh(getMail);
                        }
                    }
                }

                if (mailCallback != null){
                    mailCallback.onFailure("500", "loadMail() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Fetches the mail's EML on the pool through K9Api.getEml and reports only success or "500";
     * K9Api decides where the EML is kept.
     */
    public void loadEml(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mail, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "loadEml() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "异步加载帐号【%s】的【%s】文件夹的指定邮件EML【%d】", mailAccount.getEmail(), mailFolder.getPath(), mail.getUid());

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    mK9Api.getEml(mailAccount, mailFolder, mail);

                    if (mailCallback != null){
                        mailCallback.onSuccess(null);
                    }
                }catch (Exception e) {
                    Log.e(TAG, "K9Api.getEml() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");

                    if (mailCallback != null){
                        mailCallback.onFailure("500", "loadEml() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Returns the store's attachment directory for the account.
     */
    public File getAttachmentPath(MailAccount mailAccount) throws MailChatException{
        return mDbApi.getAttachmentPath(mailAccount);
    }

    /**
     * Runs MailDbApi.clean for the account on the caller's thread, passing attachmentOnly through.
     */
    public void clean(MailAccount mailAccount, boolean attachmentOnly) throws MailChatException{
        Log.i(TAG, "清除帐号【%s】的缓存【%s】", mailAccount.getEmail(), attachmentOnly ? "附件" : "数据");

        mDbApi.clean(mailAccount, attachmentOnly);
    }

    /**
     * Synchronous attachment download, called directly by sendMail and through loadAttachment.
     * Returns the downloaded attachment, or null on failure, and also reports through mailCallback
     * when one is given.
     */
    public MailAttachment getAttachment(MailAccount mailAccount, MailFolder mailFolder, Mail mail, MailAttachment mailAttachment, MailProgressCallback<MailAttachment> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null || mailAttachment == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "getAttachment() " + ERROR_ILLEGAL_PARAMETER);
            }
            return null;
        }

        Log.i(TAG, "加载帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mail.getUid(), mailAttachment.getName());

        // Locking on the attachment object means two threads asking for the same attachment do not
        // download it twice: the second waits, then takes the early return for a file already on
        // disk.
        synchronized (mailAttachment) {
            String attPath = mailAttachment.getPath();
            // Already downloaded with its file still present: the same object is returned without
            // touching the server.
            if (mailAttachment.isDownloaded() && attPath != null && attPath.length() > 0 && new File(attPath).exists()) {
                if (mailCallback != null) {
                    mailCallback.onSuccess(mailAttachment);
                }
                return mailAttachment;
            }

            // If the directory lookup fails, null is passed on to K9Api.getAttachment.
            File attPathFile = null;
            try {
                attPathFile = mDbApi.getAttachmentPath(mailAccount);
            } catch (Exception e) {
                Log.e(TAG, "MailDbApi.getAttachmentPath() failed", e);
                Log.printErrStackTrace(TAG, e, "\r\n");
            }

            boolean invokeSuccess = true;

            // Without a section id the mail's structure is fetched from the server and the mail
            // stored before the download; a failed structure fetch ends the call with "500" and
            // null.
            if (mailAttachment.getSectionId() == null) {
                try {
                    mK9Api.getMailStructure(mailAccount, mailFolder, mail);
                } catch (Exception e) {
                    Log.e(TAG, "K9Api.getMailStructure() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");

                    if (mailCallback != null) {
                        mailCallback.onFailure("500", "getAttachment() " + ERROR_INVOKE_FAILED);
                    }
                    return null;
                }

                try {
                    mDbApi.setMail(mailAccount, mailFolder, mail);
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.setMail() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                }
            }

            MailAttachment getMailAttachment = null;
            try {
                getMailAttachment = mK9Api.getAttachment(mailAccount, mailFolder, mail, mailAttachment, attPathFile, mailCallback);
            } catch (Exception e) {
                Log.e(TAG, "K9Api.getAttachment() failed", e);
                Log.printErrStackTrace(TAG, e, "\r\n");
                invokeSuccess = false;
            }

            // A null return from K9Api counts as a failure just like an exception.
            if (!invokeSuccess || getMailAttachment == null) {
                if (mailCallback != null) {
                    mailCallback.onFailure("500", "getAttachment() " + ERROR_INVOKE_FAILED);
                }
            } else {
                // The record stored is that of mailAttachment, the passed object; a failure to
                // store is logged and the download still counts as success.
                try {
                    mDbApi.setAttachment(mailAccount, mailFolder, mail, mailAttachment);
                } catch (Exception e) {
                    Log.e(TAG, "MailDbApi.setAttachment() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                }

                if (mailCallback != null) {
                    mailCallback.onSuccess(getMailAttachment);
                }
            }
            return getMailAttachment;
        }
    }

    /**
     * Asynchronous wrapper of getAttachment. The callback's cancel mark is cleared first so a
     * callback cancelled during an earlier download can be reused; for valid arguments the
     * callback must not be null, as setCanceled is called on it.
     */
    public void loadAttachment(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mail, final MailAttachment mailAttachment, final MailProgressCallback<MailAttachment> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null || mailAttachment == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "getAttachment() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        mailCallback.setCanceled(false);

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                getAttachment(mailAccount, mailFolder, mail, mailAttachment, mailCallback);
            }
        });
    }

    /**
     * Opens a file by path without a callback: the file is copied into the mail temp directory
     * under filename and the copy is opened. A failed copy ends the task silently. A .ics copy
     * goes to the calendar screen; if that navigation throws, the generic viewer is used instead.
     */
    public void openAttachmenForPah(final String path, final String filename) {
        Log.i(TAG, "MailDetail 调用 openAttachmenForPah 打开帐号的附件" ,path);

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                File file = null;
                try {
                    file = MailTempDir.getFileForWriting(mContext, filename);
                    FileInputStream fis = new FileInputStream(path);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        IOUtils.copy(fis, fos);
                        fos.flush();
                    }finally {
                        fos.close();
                        fis.close();
                    }

                } catch (Exception e) {

                    return;
                }

                if (file != null && file.exists()){

                    if (file.getName().endsWith(".ics")){
                        try {
                            ARouter.getInstance().build("/caldav/showevent").withString("file", file.getAbsolutePath()).navigation();
                            return ;
                        } catch (Exception e) {
                            Log.e(TAG, "CalendarActivity.actionStart() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                        }
                    }

                    Uri uri;
                    // Below API 24 a file URI is used; from 24 on a FileProvider content URI with
                    // a read grant, since the platform rejects file URIs handed to other apps
                    // there.
                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.fromFile(file);
                    }else {
                        uri = FileProvider.getUriForFile(mContext, PathUtil.getInstance().getFileProvider(), file);
                    }

                    Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
                    try {
                        openAttachmentIntent.setDataAndType(uri, MimeUtility.getMimeTypeByExtension(file.getName()));
                        openAttachmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(openAttachmentIntent);
                    } catch (Exception e) {
                        openAttachmentIntent.setDataAndType(uri, "*/*");
                        openAttachmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(openAttachmentIntent);

                        Log.e(TAG, "Context.startActivity() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                    }
                }
            }
        });
    }

    /**
     * Opens a downloaded attachment; a missing download or file gives "400" before any work. The
     * file is copied to the mail temp directory under the attachment name and the copy is opened,
     * .ics files through the calendar screen and others through ACTION_VIEW; success is reported
     * once the activity starts.
     */
    public void openAttachment(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mail, final MailAttachment mailAttachment, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null || mailAttachment == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "openAttachment() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "MailDetail 调用 openAttachment 打开帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mail.getUid(), mailAttachment.getName());

        final String attPath = mailAttachment.getPath();
        if (!mailAttachment.isDownloaded() || attPath == null || attPath.length() == 0 || !new File(attPath).exists()){
            if (mailCallback != null){
                mailCallback.onFailure("400", "openAttachment() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                File file = null;
                try {
                    file = MailTempDir.getFileForWriting(mContext, mailAttachment.getName());
                    FileInputStream fis = new FileInputStream(attPath);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        IOUtils.copy(fis, fos);
                        fos.flush();
                    }finally {
                        fos.close();
                        fis.close();
                    }

                } catch (Exception e) {

                    if (mailCallback != null){
                        mailCallback.onFailure("500", "openAttachment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }

                if (file == null || !file.exists()){
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "openAttachment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }

                // If the calendar navigation throws, the flow falls through to the generic viewer.
                if (file.getName().endsWith(".ics")){
                    try {
                        ARouter.getInstance().build("/caldav/showevent").withString("file", file.getAbsolutePath()).navigation();

                        if (mailCallback != null){
                            mailCallback.onSuccess(null);
                        }
                        return ;
                    } catch (Exception e) {
                        Log.e(TAG, "CALDAV_SHOWEVENT.actionStart() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                    }
                }

                Uri uri;
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(file);
                }else {
                    uri = FileProvider.getUriForFile(mContext, PathUtil.getInstance().getFileProvider(), file);
                }

                Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
                openAttachmentIntent.setDataAndType(uri, MimeUtility.getMimeTypeByExtension(file.getName()));
                openAttachmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    mContext.startActivity(openAttachmentIntent);

                    if (mailCallback != null){
                        mailCallback.onSuccess(null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Context.startActivity() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");

                    if (mailCallback != null){
                        mailCallback.onFailure("500", "openAttachment() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Like openAttachment, but opens from a fragment: after checking that some activity can view
     * the file type, images are shown in-app by MediaManager and other files through AppChooser
     * with REQUEST_CODE_OPEN_FILE.
     */
    public void openAttachmentInFragment(final Fragment fragment, final MailAccount mailAccount, final MailFolder mailFolder, final Mail mail, final MailAttachment mailAttachment, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null || mailAttachment == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "openAttachmentInFragment() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "MailDetail 调用 openAttachmentInFragment 打开帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mail.getUid(), mailAttachment.getName());

        final String attPath = mailAttachment.getPath();
        if (!mailAttachment.isDownloaded() || attPath == null || attPath.length() == 0 || !new File(attPath).exists()){
            if (mailCallback != null){
                mailCallback.onFailure("400", "openAttachmentInFragment() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                File file = null;
                try {
                    file = MailTempDir.getFileForWriting(mContext, mailAttachment.getName());
                    FileInputStream fis = new FileInputStream(attPath);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        IOUtils.copy(fis, fos);
                        fos.flush();
                    }finally {
                        fos.close();
                        fis.close();
                    }

                } catch (Exception e) {
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "openAttachmentInFragment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }

                if (file == null || !file.exists()){
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "openAttopenAttachmentInFragmentachment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }

                if (file.getName().endsWith(".ics")){
                    try {
                        ARouter.getInstance().build("/caldav/showevent").withString("file", file.getAbsolutePath()).navigation();

                        if (mailCallback != null){
                            mailCallback.onSuccess(null);
                        }
                        return ;
                    } catch (Exception e) {
                        Log.e(TAG, "CALDAV_SHOWEVENT.actionStart() failed", e);
                        Log.printErrStackTrace(TAG, e, "\r\n");
                    }
                }

                final Uri uri;
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(file);
                }else {
                    uri = FileProvider.getUriForFile(mContext, PathUtil.getInstance().getFileProvider(), file);
                }

                Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
                openAttachmentIntent.setDataAndType(uri, MimeUtility.getMimeTypeByExtension(file.getName()));

                // resolveActivity returns null when no installed app handles the type, which ends
                // the call with "500", images included, since this check comes first.
                PackageManager packageManager = mContext.getPackageManager();
                ResolveInfo reslve = packageManager.resolveActivity(openAttachmentIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if(reslve == null){
                    if (mailCallback != null){
                        mailCallback.onFailure("500", "openAttachmentInFragment() " + ERROR_INVOKE_FAILED);
                    }
                    return;
                }else{

                    // The image test looks at the file's content, not its name.
                    boolean isImg = isImageFile(file.getAbsolutePath());
                    if(isImg){
                        Log.i(TAG, "通过APP预览附件 ："+file.getAbsolutePath());

                        List<LocalMedia> medias = new ArrayList<>();
                        LocalMedia media = new LocalMedia();
                        media.setPath(uri.toString());
                        media.setRealPath(file.getAbsolutePath());
                        medias.add(media);

                        MediaManager.getInstance().displayMedia(fragment,0,medias);
                    } else {
                        Log.i(TAG, "通过第三方应用预览附件 ："+file.getAbsolutePath());

                        AppChooser.from(fragment)
                                .file(new File(file.getAbsolutePath()))
                                .requestCode(REQUEST_CODE_OPEN_FILE)
                                .authority(PathUtil.getInstance().getFileProvider())
                                .load();
                    }
                }


                try {
                    if (mailCallback != null){
                        mailCallback.onSuccess(null);
                    }
                    return;
                } catch (Exception e) {
                    Log.e(TAG, "Context.startActivity() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");
                }

                if (mailCallback != null){
                    mailCallback.onFailure("500", "openAttopenAttachmentInFragmentachment() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Decodes only the image bounds, without allocating pixels; BitmapFactory leaves outWidth at
     * -1 when it cannot decode the file, so any decodable image format counts as an image.
     */
    private boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the arguments and logs, then queues a task whose only action is onFailure("500").
     */
    public void loadAttachmentPreview(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mail, final MailAttachment mailAttachment, final MailActionCallback<String> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null || mailAttachment == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "loadAttachmentPreview() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        Log.i(TAG, "加载帐号【%s】的【%s】文件夹的邮件【%d】的附件【%s】预览", mailAccount.getEmail(), mailFolder.getPath(), mail.getUid(), mailAttachment.getName());


        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                if (mailCallback != null){
                    mailCallback.onFailure("500", "loadAttachmentPreview() " + ERROR_INVOKE_FAILED);
                }
            }
        });
    }

    /**
     * Stores the mail on the caller's thread, writes the returned row id into the mail with setId
     * and notifies listeners through onUpdate.
     */
    public void saveMail(MailAccount mailAccount, MailFolder mailFolder, Mail mail) throws MailChatException{
        if (mailAccount == null || mailFolder == null || mail == null){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        Log.i(TAG, "保存帐号【%s】的【%s】文件夹的邮件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mail.getSubject());

        long mailId = mDbApi.setMail(mailAccount, mailFolder, mail);
        mail.setId(mailId);

        onUpdate(mailAccount, mailFolder, Collections.singletonList(mail));
    }

    /**
     * Uploads a mail to a server folder on the pool, passing mailTyp.code() through. The task is
     * queued when account, folder and mail are all present, and also whenever mailCallback is
     * null; otherwise onFailure("400") is called at once.
     */
    public void appendMail(MailAccount mailAccount, MailFolder mailFolder, final Mail mail ,MailType mailTyp, MailActionCallback<String> mailCallback) throws MailChatException{
        if ((mailAccount != null && mailFolder != null && mail != null) || mailCallback == null){
            Log.i(TAG, "上传邮件【%s】的【%s】文件夹的邮件【%s】", mailAccount.getEmail(), mailFolder.getPath(), mail.getSubject());
            mThreadPool.execute(new Runnable(){
                @Override
                public void run() {
                    try {
                        // Only MessagingException is caught; it is reported as "400" with its
                        // message.
                        mK9Api.appendMail(mailAccount, mailFolder, mail, mailTyp.code());
                        if(mailCallback != null){
                            mailCallback.onSuccess(null);
                        }
                    } catch (MessagingException e) {
                        Log.e("appendMail", e.getLocalizedMessage());
                        if(mailCallback != null){
                            mailCallback.onFailure("400","appendMail " + e.getLocalizedMessage());
                        }
                    }
                }
            });
            return;
        }

        mailCallback.onFailure("400","appendMail() " );
    }

    /**
     * Builds an unsaved local mail for sending or drafting, using uid as its id; from is the
     * account's own name and address, and to, cc and bcc must be non-null. Each file is copied
     * into the account's attachment directory under a random UUID name while the attachment keeps
     * the original file name; given attachments are appended unchanged. The mail is marked local,
     * downloaded and read.
     */
    public Mail createMail(long uid, MailAccount mailAccount, List<MailAddress> to, List<MailAddress> cc, List<MailAddress> bcc,
                           String subject, String plain, String transmit, List<File> files, List<MailAttachment> attachments,
                           String extra) throws MailChatException{
        if (mailAccount == null || to == null || cc == null || bcc == null){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        List<MailAddress> from = new ArrayList<MailAddress>();
        from.add(new MailAddressBean(mailAccount.getName(), mailAccount.getEmail()));
        Mail mail = new MailBean(subject, plain, transmit, from, to, cc, bcc);
        mail.setId(uid);

        List<MailAttachment> mailAttachments = new ArrayList<MailAttachment>();
        if (files != null && files.size() > 0){
            // Every file is checked before any is copied, so a missing file throws before anything
            // is copied.
            for (File file : files){
                if (!file.exists()){
                    throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                }
            }

            File attPath = mDbApi.getAttachmentPath(mailAccount);

            for (File file : files){
                File attFile;
                try {
                    // The random name keeps copies of files with equal names apart; the
                    // attachment's length is taken from the copy.
                    attFile = new File(attPath, UUID.randomUUID().toString());
                    FileInputStream fis = new FileInputStream(file);
                    FileOutputStream fos = new FileOutputStream(attFile);
                    try {
                        IOUtils.copy(fis, fos);
                        fos.flush();
                    }finally {
                        fos.close();
                        fis.close();
                    }

                } catch (Exception e) {
                    throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                }

                // Row id -1 with this mail's id as owner, default section, MA id, cid and local
                // path, "base64" encoding and the copy's path. It is marked downloaded because the
                // bytes are already on disk, so sendMail does not fetch it.
                MailAttachment mailAttachment = new MailAttachmentBean(-1L, mail.getId(),
                        MailAttachment.DEFAULT_SECTION_ID, MailAttachment.DEFAULT_MA_ID, file.getName(), attFile.length(),
                        MailAttachment.DEFAULT_CID, attFile.getPath(), "base64", 0L,
                        MailAttachment.DEFAULT_LOCALPATH);
                mailAttachment.setIsDownloaded(true);

                mailAttachments.add(mailAttachment);
            }
        }
        if (attachments != null && attachments.size() > 0){
            for (MailAttachment attachment : attachments){
                mailAttachments.add(attachment);
            }
        }
        mail.setAttachments(mailAttachments);

        // Only attachments that are not inline are counted.
        int attachmentCount = 0;
        for (MailAttachment mailAttachment : mailAttachments){
            if (!mailAttachment.isInline()){
                attachmentCount++;
            }
        }
        mail.setAttachmentCount(attachmentCount);

        mail.setExtra(extra);

        mail.setLocal(true);
        mail.setDownloaded(true);
        mail.setUnread(false);

        return mail;
    }

    /**
     * Adds a file as an attachment of a stored mail through the store on the pool, passing name
     * and cid through.
     */
    public void addMailAttachment(final MailAccount mailAccount, final MailFolder mailFolder, final Mail mail, final File file, final String name, final String cid, final MailActionCallback<Void> mailCallback){
        if (mailAccount == null || mailFolder == null || mail == null || file == null){
            if (mailCallback != null){
                mailCallback.onFailure("400", "addMailAttachment() " + ERROR_ILLEGAL_PARAMETER);
            }
            return;
        }

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    mDbApi.addAttachment(mailAccount, mailFolder, mail, file, name, cid);

                    if (mailCallback != null){
                        mailCallback.onSuccess(null);
                    }
                }catch (Exception e) {
                    Log.e(TAG, "addMailAttachment() failed", e);
                    Log.printErrStackTrace(TAG, e, "\r\n");

                    if (mailCallback != null){
                        mailCallback.onFailure("500", "addMailAttachment() " + ERROR_INVOKE_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Sends a mail on the pool. Attachments not yet downloaded are first fetched from quoteMail,
     * and the first one still missing aborts with the prepare-attachments error. After
     * K9Api.sendMail succeeds, the mail is moved from the outbox to the sent folder (skipped when
     * encryptType is 5), the quoted mail is marked answered for replies, and onSuccess fires. A
     * send failure reports the root cause's message.
     */
    public void sendMail(final Mail.Type mailType, final MailAccount mailAccount, final Mail mail, final Mail quoteMail, final int encryptType, final MailProgressCallback<Void> mailCallback){
        if (mailAccount == null || mail == null ){
            if (mailCallback != null) {
                mailCallback.onFailure("400", mContext.getString(R.string.mc_error_illegal_parameter));
            }
            return;
        }

        Log.i(TAG, "帐号【%s】发送邮件【%s】 到【%s】", mailAccount.getEmail(), mail.getSubject(), mail.getTo().toString());

        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                List<MailAttachment> attachments_redown = new ArrayList<>();

                List<MailAttachment> attachments = mail.getAttachments();
                if (attachments != null && attachments.size() > 0){
                    boolean isDownloadSuccess = true;

                    // Each missing attachment is fetched with getAttachment and no callback; the
                    // loop stops at the first one still not downloaded, which fails the whole
                    // send.
                    for (MailAttachment attachment : attachments){
                        if (attachment.isDownloaded()) {
                            continue ;
                        }

                        // The quoted mail's stored folder is preferred; if getFolder throws, for
                        // example because quoteMail is null, the current folder is used.
                        MailFolder refreshMailFolder = getCurrentFolder();
                        try {
                            refreshMailFolder = getFolder(mailAccount, quoteMail);
                        } catch (MailChatException e) {
                            Log.e(TAG, "MailManager.getFolder() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                        }

                        getAttachment(mailAccount, refreshMailFolder, quoteMail, attachment, null);
                        if (!attachment.isDownloaded() ){
                            isDownloadSuccess = false;
                            break;
                        }
                    }

                    if (isDownloadSuccess){
                        if (attachments_redown.size() > 0) {
                            for (MailAttachment attachment : attachments_redown) {
                                MailFolder refreshMailFolder = getCurrentFolder();
                                try {
                                    refreshMailFolder = getFolder(mailAccount, quoteMail);
                                } catch (MailChatException e) {
                                    Log.e(TAG, "MailManager.getFolder() failed", e);
                                    Log.printErrStackTrace(TAG, e, "\r\n");
                                }
                                getAttachment(mailAccount, refreshMailFolder, quoteMail, attachment, null);

                                if (!attachment.isDownloaded()){
                                    if (mailCallback != null){
                                        mailCallback.onFailure("500", mContext.getString(R.string.mc_error_send_mail_prepare_attachments));
                                    }
                                    return;
                                }
                            }
                        }

                    }else{
                        if (mailCallback != null){
                            mailCallback.onFailure("500", mContext.getString(R.string.mc_error_send_mail_prepare_attachments));
                        }
                        return;
                    }
                }

                boolean invokeSuccess = true;

                Exception exception = null;
                try {
                    // Adapts the caller's progress callback to K9's ProgressCallback: progress is
                    // forwarded, and the cancel mark is read from and written to mailCallback, so
                    // cancelling that callback is seen by the sender. Without a callback the send
                    // is never cancelled.
                    mK9Api.sendMail(mailAccount, mail, encryptType, new ProgressCallback() {
                        @Override
                        public void onProgress(int progress) {
                            if (mailCallback != null) {
                                mailCallback.onProgress(progress);
                            }
                        }

                        @Override
                        public boolean isCanceled() {
                            if (mailCallback != null) {
                                return mailCallback.isCanceled();
                            }
                            return false;
                        }

                        @Override
                        public void setCanceled(boolean isCanceled) {
                            if (mailCallback != null) {
                                mailCallback.setCanceled(isCanceled);
                            }
                        }
                    });
                }catch (Exception e){
                    exception = e;
                    invokeSuccess = false;
                    Log.e(TAG, "K9Api.sendMail() failed", exception);
                    Log.printErrStackTrace(TAG, exception, "\r\n");
                }
                if (invokeSuccess){

                    MailFolder outMailFolder = getDefaultFolder(mailAccount, MailFolder.Type.OUTBOX);

                    MailFolder mailFolder = getDefaultFolder(mailAccount, MailFolder.Type.SENT);

                    mail.setExtra(Mail.DEFAULT_EXTRA);

                    // Attachments owned by another stored mail (mail id neither -1 nor this mail's
                    // id), such as ones passed to createMail in its attachments list, are added to
                    // this mail in the outbox folder; files copied by createMail carry this mail's
                    // id and are skipped.
                    List<MailAttachment> oldAttachments = new ArrayList<MailAttachment>();
                    for (MailAttachment mailAttachment : mail.getAttachments()){
                        if (mailAttachment.getMailId() != -1 && mailAttachment.getMailId() != mail.getId()){
                            oldAttachments.add(mailAttachment);
                        }
                    }
                    for (MailAttachment oldAttachment : oldAttachments){
                        try {
                            File oldAttFile = new File(oldAttachment.getPath());
                            mDbApi.addAttachment(mailAccount, outMailFolder, mail, oldAttFile, oldAttachment.getName(), oldAttachment.getCid());
                        } catch (Exception e) {
                            Log.e(TAG, "DbApi.addAttachment() failed", e);
                            Log.printErrStackTrace(TAG, e, "\r\n");
                        }
                    }

                    // moveMails updates the store, notifies listeners and moves the mail on the
                    // server; its callback is null, so a failed move is not reported from here.
                    if (encryptType != 5) {
                        moveMails(mailAccount, outMailFolder, Collections.singletonList(mail), mailFolder, null);
                    }
                    Log.i("sendMail", "save_sent_mail");

                    // The ANSWERED flag is set with the current folder, not with quoteMail's own
                    // folder.
                    if (mailType == Mail.Type.REPLY || mailType == Mail.Type.REPLY_ALL){
                        if (quoteMail != null) {
                            setMailsFlag(mailAccount, getCurrentFolder(), Collections.singletonList(quoteMail), Mail.Flag.ANSWERED, true, null);
                        }
                    }

                    if (mailCallback != null){
                        mailCallback.onSuccess(null);
                    }
                }else{
                    // The failure message is the innermost cause's message, not a fixed text.
                    if (mailCallback != null){
                        if (exception != null) {
                            Throwable cause = exception;
                            while (cause.getCause() != null) {
                                cause = cause.getCause();
                            }
                            mailCallback.onFailure("500", cause.getMessage());
                        } else {
                            mailCallback.onFailure("500", "sendMail() " + ERROR_INVOKE_FAILED);
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns a push payload into a stored inbox mail. The object under "b" is read into the
     * variables below, missing fields defaulting to 0 or empty text, and a missing "b" throws. The
     * mail is refused unless the recipient account exists, is authenticated and the folder is
     * INBOX in any case, and also when the store already has it. The new mail is unread, saved
     * through saveMail, and each sender is added as a contact if missing.
     */
    public Mail insertPushMail(JSONObject b) throws MailChatException{
        if (b == null){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        long uid;
        String maId;
        long date;
        String from;
        String to;
        String folder;
        String subject;
        String plain;
        int attachmentCount;

        try {
            JSONObject info = b.getJSONObject("b");
            uid = info.optLong("i");
            maId = info.optString("id");
            date = info.optLong("t");
            from = info.optString("f");
            to = info.optString("u");
            folder = info.optString("d");
            subject = info.optString("s");
            plain = info.optString("m");
            attachmentCount = info.optInt("a");
        } catch (Exception e) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER, e);
        }

        // The recipient field selects the account, so a payload for an account not on this device
        // is refused.
        Account account = AccountManager.getInstance(mContext).getAccountByEmail(to);
        if (account == null || !account.getIsAuthenticated() || !"INBOX".equalsIgnoreCase(folder)){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        // getAccount returns the cached MailAccount for this email, shared with other callers.
        MailAccount mailAccount = getAccount(account);
        MailFolder mailFolder = getDefaultFolder(mailAccount, MailFolder.Type.INBOX);

        Mail mail = new MailBean();
        mail.setUid(uid);
        mail.setMaId(maId);
        mail.setDate(new Date(date));
        mail.setFrom(MailBean.parseAddressString(from));
        mail.setTo(MailBean.parseAddressString(to));
        mail.setCc(new ArrayList<MailAddress>());
        mail.setBcc(new ArrayList<MailAddress>());
        mail.setSubject(subject);
        mail.setPreview(MailBean.parsePreview(null, plain, null));
        mail.setPlain(plain);
        mail.setAttachmentCount(attachmentCount);
        mail.setAttachments(new ArrayList<MailAttachment>());
        mail.setUnread(true);

        if (mDbApi.isMailExist(mailAccount, mailFolder, mail)){
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        saveMail(mailAccount, mailFolder, mail);

        if (mail.getFrom() != null && mail.getFrom().size() > 0){
            BaseContactManager contactManager = BaseContactManager.getInstance();
            for (MailAddress mailAddress : mail.getFrom()){
                contactManager.addContactIfNotExist(mailAddress.getAddress(), mailAddress.getName(), mailAccount.getEmail());
            }
        }

        return mail;
    }

    /**
     * Returns one MailAccount per email, created on first request from the given Account and
     * reused afterwards even if a later Account for that email differs; synchronized so two
     * threads cannot create two beans for one email.
     */
    public synchronized MailAccount getAccount(Account account) {
        MailAccount mailAccount = mMailAccountMap.get(account.getEmail());
        if (mailAccount == null) {
            mailAccount = new MailAccountBean(account);
            mMailAccountMap.put(mailAccount.getEmail(), mailAccount);
        }
        return mailAccount;
    }

    /**
     * Returns the stored percentage for uuid, or -1 when none is stored, including after the map
     * has been cleared.
     */
    public synchronized int getSendMailProgress(long uuid) {
        Integer progress = mSendMailProgressMap.get(uuid);
        if (progress != null) {
            return progress.intValue();
        } else {
            return -1;
        }
    }

    /**
     * Stores one send's progress and shows the integer average over all tracked sends. Example:
     * sends at 100 and 40 give 140 / 2 = 70; at 100 and 99 they give 199 / 2 = 99, so the bar
     * hides only when the average reaches exactly 100, which also clears the map for the next
     * batch.
     */
    public synchronized void setSendMailProgress(long uuid, int progress) {
        mSendMailProgressMap.put(uuid, progress);

        Iterator<Long> it = mSendMailProgressMap.keySet().iterator();
        int totalProcess = 0;
        while (it.hasNext()) {
            Long key = it.next();
            totalProcess += mSendMailProgressMap.get(key);
        }
        int avgProcess = totalProcess / mSendMailProgressMap.size();

        if (avgProcess == 100) {
            mSendMailProgressMap.clear();
        }

        if (mMainActivity != null) {
            if (avgProcess == 100) {
                mMainActivity.hideSendMailProgress();
            } else {
                mMainActivity.setSendMailProgress(avgProcess);
            }
        }
    }

    /**
     * Registers the screen that shows send progress, or null to detach, and updates it at once:
     * hidden when nothing is tracked, shown otherwise.
     */
    public synchronized void setMainActivity(MainActivityAbilityForMail mainActivity) {
        mMainActivity = mainActivity;

        if (mMainActivity != null) {
            if (mSendMailProgressMap.isEmpty()) {
                mMainActivity.hideSendMailProgress();
            } else {
                mMainActivity.showSendMailProgress();
            }
        }
    }

    public synchronized MailAccount getCurrentAccount() {
        return mCurrentMailAccount;
    }

    public synchronized void setCurrentAccount(MailAccount currentAccount) {
        mCurrentMailAccount = currentAccount;
    }

    public synchronized MailFolder getCurrentFolder() {
        return mCurrentMailFolder;
    }

    public synchronized void setCurrentFolder(MailFolder currentFolder) {
        mCurrentMailFolder = currentFolder;
    }

    public synchronized Mail getCurrentMail() {
        return mCurrentMail;
    }

    public synchronized void setCurrentMail(Mail mail) {
        mCurrentMail = mail;
    }

    public synchronized MailAttachment getCurrentAttachment() {
        return mCurrentMailAttachment;
    }

    public synchronized void setCurrentAttachment(MailAttachment attachment) {
        mCurrentMailAttachment = attachment;
    }

    /**
     * Before any failure has been stored this stores and returns "network is unavailable", which
     * getCurrentLoginMainTip maps to its network tip.
     */
    public String getCurrentValidateError() {
        if (mCurrentValidateError == null){
            mCurrentValidateError = "network is unavailable";
        }
        return mCurrentValidateError;
    }

    /**
     * Null becomes an empty string. Otherwise each character is taken as one ISO-8859-1 byte and
     * the bytes are decoded as GBK, turning GBK text that was read as Latin-1 back into readable
     * text; characters outside Latin-1 become '?' bytes on the way.
     */
    public void setCurrentValidateError(String currentValidateError) {
        if (currentValidateError != null) {
            try {
                mCurrentValidateError = new String(currentValidateError.getBytes("ISO-8859-1"), "GBK");
            } catch (UnsupportedEncodingException e) {
                mCurrentValidateError = currentValidateError;
            }
        } else {
            mCurrentValidateError = "";
        }
    }

    public String getCurrentValidateErrorClass() {
        return mCurrentValidateErrorClass;
    }

    /**
     * Stores a tip string, not the class name: DNS, authentication, SSL and connection failures
     * get their own tips by simple class name, and anything else, null included, gets the default
     * login tip.
     */
    public void setCurrentValidateErrorClass(String currentValidateErrorClass) {

        String loginFailTip = mContext.getString(R.string.mc_error_login_default);

        if ("GaiException".equals(currentValidateErrorClass)){
            loginFailTip = mContext.getString(R.string.mc_error_login_dns);

        } else if("AuthenticationFailedException".equals(currentValidateErrorClass)) {
            loginFailTip = mContext.getString(R.string.mc_error_login_auth);

        } else if ("SSLHandshakeException".equals(currentValidateErrorClass)){
            loginFailTip = mContext.getString(R.string.mc_error_login_ssl);

        } else if ("ConnectException".equals(currentValidateErrorClass)) {
            loginFailTip = mContext.getString(R.string.mc_error_login_connect);
        }
        mCurrentValidateErrorClass = loginFailTip;
    }

    /**
     * Picks the login failure tip from the stored error text, lowercased, by substring checks in a
     * fixed order; the first match wins and unmatched text falls back to the tip chosen from the
     * exception class. Example: "Read timed out" lowercases to "read timed out" and gets the
     * timeout tip.
     */
    public String getCurrentLoginMainTip(){
        String validateErrorLower = getCurrentValidateError().toLowerCase();

        if (StringUtils.containsAny(validateErrorLower, "limited area", "invalid ip or city")){
            return mContext.getString(R.string.login_fail_tip_ip_location_limit);
        } else if(StringUtils.contains(validateErrorLower, "invalid username or password")) {
            return mContext.getString(R.string.login_fail_tip_username_password_error);
        } else if(StringUtils.contains(validateErrorLower, "user locked")) {
            return mContext.getString(R.string.login_fail_tip_user_locked);
        } else if(isConnectTimeOutError(validateErrorLower)) {
            return mContext.getString(R.string.login_fail_tip_connect_timeout);
        } else if(StringUtils.contains(validateErrorLower, "password is incorrect or service is not open")) {
            return mContext.getString(R.string.login_fail_tip_pwd_error_or_server_not_open);
        } else if (StringUtils.contains(validateErrorLower, "user name or password error")) {
            return mContext.getString(R.string.login_fail_tip_username_password_error);
        } else if (StringUtils.contains(validateErrorLower, "a stable connection to the server could not be established")) {
            return mContext.getString(R.string.login_fail_tip_cannot_connect_server);
        } else if (StringUtils.contains(validateErrorLower, "user suspended")) {
            return mContext.getString(R.string.login_fail_tip_user_suspended);
        } else if (StringUtils.containsAny(validateErrorLower, "please using authorized code to login. more information", "请使用授权码登录")) {
            return mContext.getString(R.string.login_fail_tip_qq_authcode_as_pwd);
        } else if (StringUtils.contains(validateErrorLower, "user name or password is wrong")) {
            return mContext.getString(R.string.login_fail_tip_username_password_error);
        } else if (StringUtils.contains(validateErrorLower, "connection refused")) {
            return mContext.getString(R.string.login_fail_tip_cannot_connect_server);
        } else if (StringUtils.contains(validateErrorLower, "read timed out")) {
            return mContext.getString(R.string.login_fail_tip_connect_timeout);
        } else if (StringUtils.contains(validateErrorLower, "no address associated with hostname")) {
            return mContext.getString(R.string.mc_error_login_default);
        } else if (StringUtils.contains(validateErrorLower, "please using weixin token to login")) {
            return mContext.getString(R.string.login_fail_tip_weixin_token);
        } else if (StringUtils.contains(validateErrorLower, "network is unavailable")) {
            return mContext.getString(R.string.login_fail_net_unavailable);
        }

        return getCurrentValidateErrorClass();
    }

    /**
     * Matches the whole lowercased message against "failed to connect ... after ... ms"; "failed
     * to connect to the server after 10000ms" matches. As "." does not match line breaks, a
     * message spanning several lines does not.
     */
    private boolean isConnectTimeOutError(String validateErrorLower) {
        if (StringUtils.isEmpty(validateErrorLower)) {
            return false;
        }
        String p = "(.*)failed to connect(.*)after(.*)ms";
        return validateErrorLower.matches(p);
    }

    /**
     * Returns the first mail with the given uid, or null; uid -1 never matches, so mails without a
     * server uid are never found.
     */
    private static Mail getMailFromMails(List<Mail> mails, long uid){
        for (Mail mail : mails){
            if (uid != -1 && uid == mail.getUid()){
                return mail;
            }
        }
        return null;
    }

    /**
     * Adds everyone in each mail's from, to and cc lists as contacts of the account, one batch per
     * mail, ignoring those already present; bcc is left out. A blank display name is replaced by
     * the part of the address before "@".
     */
    private void collectContactsFromMails(List<Mail> mails, String accountEmail){
        BaseContactManager contactManager = BaseContactManager.getInstance();

        for (Mail mail : mails){
            List<String> emails = new ArrayList<String>();
            List<String> names = new ArrayList<String>();

            List<MailAddress> from = mail.getFrom();
            if (from != null && from.size() > 0){
                for (MailAddress mailAddress : from){
                    emails.add(mailAddress.getAddress());
                    if (StringUtils.isNotBlank(mailAddress.getName())) {
                        names.add(mailAddress.getName());
                    } else {
                        names.add(StringUtils.substringBefore(mailAddress.getAddress(), "@"));
                    }
                }
            }

            List<MailAddress> to = mail.getTo();
            if (to != null && to.size() > 0){
                for (MailAddress mailAddress : to){
                    emails.add(mailAddress.getAddress());
                    if (StringUtils.isNotBlank(mailAddress.getName())) {
                        names.add(mailAddress.getName());
                    } else {
                        names.add(StringUtils.substringBefore(mailAddress.getAddress(), "@"));
                    }
                }
            }

            List<MailAddress> cc = mail.getCc();
            if (cc != null && cc.size() > 0){
                for (MailAddress mailAddress : cc){
                    emails.add(mailAddress.getAddress());
                    if (StringUtils.isNotBlank(mailAddress.getName())) {
                        names.add(mailAddress.getName());
                    } else {
                        names.add(StringUtils.substringBefore(mailAddress.getAddress(), "@"));
                    }
                }
            }

            contactManager.batchInsertContactIgnoreConflict(emails, names, accountEmail);
        }
    }

    /**
     * Mails that still need content: neither partial nor downloaded.
     */
    private List<Mail> collectRemoteMails(List<Mail> mails){
        List<Mail> remoteMails = new ArrayList<Mail>();
        for (Mail mail : mails){
            if (!mail.isPartial() && !mail.isDownloaded()){
                remoteMails.add(mail);
            }
        }
        return remoteMails;
    }

    /**
     * First folder whose name equals FolderType ignoring case, or null.
     */
    private static Folder getK9FolderFromK9Folders(List<? extends Folder> folders, String FolderType){
        for (Folder folder : folders){
            if (FolderType.equalsIgnoreCase(folder.getName())){
                return folder;
            }
        }
        return null;
    }

    /**
     * Builds a folder object for INBOX, OUTBOX, DRAFT or SENT from the folder name stored on the
     * account, with the type's value as id and a localized display name; any other type gives
     * null.
     */
    public MailFolder getDefaultFolder(MailAccount mailAccount, MailFolder.Type type) {
        MailFolder mf = null;
        switch (type){
            case INBOX:
                mf = new MailFolderBean(MailFolder.Type.INBOX.getValue(), MailFolder.Type.INBOX, mContext.getString(R.string.mc_inbox_folder_name), mailAccount.getInboxFolder(), MailFolder.DEFAULT_MA_ID, 0);
                break;
            case OUTBOX:
                mf = new MailFolderBean(MailFolder.Type.OUTBOX.getValue(), MailFolder.Type.OUTBOX, mContext.getString(R.string.mc_outbox_folder_name), mailAccount.getOutboxFolder(), MailFolder.DEFAULT_MA_ID, 0);
                break;
            case DRAFT:
                mf = new MailFolderBean(MailFolder.Type.DRAFT.getValue(), MailFolder.Type.DRAFT, mContext.getString(R.string.mc_draft_folder_name), mailAccount.getDraftFolder(), MailFolder.DEFAULT_MA_ID, 0);
                break;
            case SENT:
                mf = new MailFolderBean(MailFolder.Type.SENT.getValue(), MailFolder.Type.SENT, mContext.getString(R.string.mc_sent_folder_name), mailAccount.getSentFolder(), MailFolder.DEFAULT_MA_ID, 0);
                break;
        }
        return mf;
    }

    /**
     * Chooses the account's special folders from the server's folder list and saves the choice.
     * For each role a name already stored on the account wins; otherwise fixed candidate names are
     * tried in order, ignoring case, keeping the server's own spelling. Example: with no stored
     * sent folder and only "SENT MESSAGES" on the server, "INBOX.Sent" and "Sent" miss and "SENT
     * MESSAGES" is used. Roles with no match are left out of the list.
     */
    public static List<MailFolder> getDefaultFolders(Context context, MailAccount mailAccount, List<? extends Folder> folders) {
        List<MailFolder> mailFolders = new ArrayList<MailFolder>();

        String inboxFolder = mailAccount.getInboxFolder();
        if (inboxFolder == null || inboxFolder.length() == 0){
            Folder inboxFolder_Folder = getK9FolderFromK9Folders(folders, "INBOX");
            if (inboxFolder_Folder != null){
                inboxFolder = inboxFolder_Folder.getName();
            }
        }
        if (inboxFolder == null || inboxFolder.length() == 0){
            Folder inboxFolder_Folder = getK9FolderFromK9Folders(folders, "收件箱");
            if (inboxFolder_Folder != null){
                inboxFolder = inboxFolder_Folder.getName();
            }
        }
        if (inboxFolder != null && inboxFolder.length() > 0) {
            mailFolders.add(new MailFolderBean(0, MailFolder.Type.INBOX, context.getString(R.string.mc_inbox_folder_name), inboxFolder, MailFolder.DEFAULT_MA_ID, 0));
        }

        // The outbox is always added, under a fixed local name rather than a server folder.
        mailFolders.add(new MailFolderBean(0, MailFolder.Type.OUTBOX, context.getString(R.string.mc_outbox_folder_name), "待发送", MailFolder.DEFAULT_MA_ID, 0));

        String sendFolder = mailAccount.getSentFolder();
        if (sendFolder == null || sendFolder.length() == 0){
            Folder sendFolder_Folder = getK9FolderFromK9Folders(folders, "INBOX.Sent");
            if (sendFolder_Folder != null){
                sendFolder = sendFolder_Folder.getName();
            }
        }
        if (sendFolder == null || sendFolder.length() == 0){
            Folder sendFolder_Folder = getK9FolderFromK9Folders(folders, "Sent");
            if (sendFolder_Folder != null){
                sendFolder = sendFolder_Folder.getName();
            }
        }
        if (sendFolder == null || sendFolder.length() == 0){
            Folder sendFolder_Folder = getK9FolderFromK9Folders(folders, "Sent Messages");
            if (sendFolder_Folder != null){
                sendFolder = sendFolder_Folder.getName();
            }
        }
        if (sendFolder == null || sendFolder.length() == 0){
            Folder sendFolder_Folder = getK9FolderFromK9Folders(folders, "已发送");
            if (sendFolder_Folder != null){
                sendFolder = sendFolder_Folder.getName();
            }
        }
        if (sendFolder != null && sendFolder.length() > 0) {
            mailFolders.add(new MailFolderBean(0, MailFolder.Type.SENT, context.getString(R.string.mc_sent_folder_name), sendFolder, MailFolder.DEFAULT_MA_ID, 0));
        }

        String draftFolder = mailAccount.getDraftFolder();
        if (draftFolder == null || draftFolder.length() == 0){
            Folder draftFolder_Folder = getK9FolderFromK9Folders(folders, "INBOX.Draft");
            if (draftFolder_Folder != null){
                draftFolder = draftFolder_Folder.getName();
            }
        }
        if (draftFolder == null || draftFolder.length() == 0){
            Folder draftFolder_Folder = getK9FolderFromK9Folders(folders, "Drafts");
            if (draftFolder_Folder != null){
                draftFolder = draftFolder_Folder.getName();
            }
        }
        if (draftFolder == null || draftFolder.length() == 0){
            Folder draftFolder_Folder = getK9FolderFromK9Folders(folders, "Draft");
            if (draftFolder_Folder != null){
                draftFolder = draftFolder_Folder.getName();
            }
        }
        if (draftFolder == null || draftFolder.length() == 0){
            Folder draftFolder_Folder = getK9FolderFromK9Folders(folders, "草稿箱");
            if (draftFolder_Folder != null){
                draftFolder = draftFolder_Folder.getName();
            }
        }
        if (draftFolder != null && draftFolder.length() > 0) {
            mailFolders.add(new MailFolderBean(0, MailFolder.Type.DRAFT, context.getString(R.string.mc_draft_folder_name), draftFolder, MailFolder.DEFAULT_MA_ID, 0));
        }

        String trashFolder = mailAccount.getTrashFolder();
        if (trashFolder == null || trashFolder.length() == 0){
            Folder trashFolder_Folder = getK9FolderFromK9Folders(folders, "INBOX.Trash");
            if (trashFolder_Folder != null){
                trashFolder = trashFolder_Folder.getName();
            }
        }
        if (trashFolder == null || trashFolder.length() == 0){
            Folder trashFolder_Folder = getK9FolderFromK9Folders(folders, "Trash");
            if (trashFolder_Folder != null){
                trashFolder = trashFolder_Folder.getName();
            }
        }
        if (trashFolder == null || trashFolder.length() == 0){
            Folder trashFolder_Folder = getK9FolderFromK9Folders(folders, "Deleted Messages");
            if (trashFolder_Folder != null){
                trashFolder = trashFolder_Folder.getName();
            }
        }
        if (trashFolder == null || trashFolder.length() == 0){
            Folder trashFolder_Folder = getK9FolderFromK9Folders(folders, "已删除");
            if (trashFolder_Folder != null){
                trashFolder = trashFolder_Folder.getName();
            }
        }
        if (trashFolder != null && trashFolder.length() > 0) {
            mailFolders.add(new MailFolderBean(0, MailFolder.Type.TRASH, context.getString(R.string.mc_trash_folder_name), trashFolder, MailFolder.DEFAULT_MA_ID, 0));
        }

        String spamFolder = mailAccount.getSpamFolder();
        if (spamFolder == null || spamFolder.length() == 0){
            Folder spamFolder_Folder = getK9FolderFromK9Folders(folders, "INBOX.Spam");
            if (spamFolder_Folder != null){
                spamFolder = spamFolder_Folder.getName();
            }
        }
        if (spamFolder == null || spamFolder.length() == 0){
            Folder spamFolder_Folder = getK9FolderFromK9Folders(folders, "Junk");
            if (spamFolder_Folder != null){
                spamFolder = spamFolder_Folder.getName();
            }
        }
        if (spamFolder == null || spamFolder.length() == 0){
            Folder spamFolder_Folder = getK9FolderFromK9Folders(folders, "Spam");
            if (spamFolder_Folder != null){
                spamFolder = spamFolder_Folder.getName();
            }
        }
        if (spamFolder == null || spamFolder.length() == 0){
            Folder spamFolder_Folder = getK9FolderFromK9Folders(folders, "垃圾箱");
            if (spamFolder_Folder != null){
                spamFolder = spamFolder_Folder.getName();
            }
        }
        if (spamFolder != null && spamFolder.length() > 0) {
            mailFolders.add(new MailFolderBean(0, MailFolder.Type.SPAM, context.getString(R.string.mc_spam_folder_name), spamFolder, MailFolder.DEFAULT_MA_ID, 0));
        }

        // Writes the resolved names back, null or empty for roles without a match, so
        // getDefaultFolder and later calls use them.
        mailAccount.setFolders(inboxFolder, "待发送", sendFolder, draftFolder, trashFolder, spamFolder);
        mailAccount.save();
        return mailFolders;
    }

    /**
     * Joins the display names of the stored contacts for the given addresses with the localized
     * separator; addresses without a stored contact add nothing, and the order is the one
     * getContacts returns.
     */
    public String getContactString(MailAccount mailAccount, List<MailAddress> mailAddresses){
        BaseContactManager contactManager = BaseContactManager.getInstance();

        List<String> addresses = new ArrayList<String>();
        for (MailAddress address : mailAddresses){
            addresses.add(address.getAddress());
        }

        StringBuffer appendToString = new StringBuffer();

        List<BaseContact> contacts = contactManager.getContacts(addresses, mailAccount.getEmail());
        for (int i=0; i<contacts.size(); i++){
            BaseContact contact = contacts.get(i);

            if (i != 0) {
                appendToString.append(mContext.getString(R.string.mc_mail_contact_separator));
            }
            appendToString.append(contact.getDisplayName());
        }
        return appendToString.toString();
    }

    /**
     * Callbacks of login, all called on pool threads; setImapSmtpSetting runs only when vSmtp is
     * true and before validation.
     */
    public interface LoginProcessController {
        void onLoginSuccess(MailAccount mailAccount);
        void onLoginFail(MailAccount mailAccount, String errorCode, String errorMessage);
        void setImapSmtpSetting(MailAccount mailAccount);
    }

}
