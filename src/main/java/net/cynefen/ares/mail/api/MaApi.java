/*
 * Connects the app's mail model (MailAccount, MailFolder, Mail, MailAttachment) to the C35 account
 * and store layer, exposing folder listing, unread counts, mail ids, headers, bodies, flags,
 * moves, deletes, attachments and sending. Each public operation is synchronized on the single
 * instance. Each one resolves a stored Account through getMaAccount, which may create, validate
 * and persist one. It then gets a cached C35Store through getMaStore, which also opens it and
 * fetches a ticket, makes the remote call, and closes the socket in a finally block. Server
 * results are copied into the caller's Mail objects in place by updateMail and updateMailStatus.
 * The usual sequence is getMailsId for ids, then getMails for content, and getMailsFlag for later
 * status refreshes.
 */
package net.cynefen.ares.mail.api;

import android.content.Context;

import com.c35.mtd.pushmail.EmailApplication;
import com.c35.mtd.pushmail.GlobalVariable;
import com.c35.mtd.pushmail.beans.Account;
import com.c35.mtd.pushmail.beans.C35Attachment;
import com.c35.mtd.pushmail.beans.C35Folder;
import com.c35.mtd.pushmail.beans.C35Message;
import com.c35.mtd.pushmail.beans.FolderObj;
import com.c35.mtd.pushmail.beans.MailObj;
import com.c35.mtd.pushmail.beans.MailStatusObj;
import com.c35.mtd.pushmail.beans.StatusObj;
import com.c35.mtd.pushmail.command.request.BaseRequest;
import com.c35.mtd.pushmail.command.request.GetIdsByIdRequest;
import com.c35.mtd.pushmail.command.request.UpLoadAttachmentRequest;
import com.c35.mtd.pushmail.command.response.BaseResponse;
import com.c35.mtd.pushmail.command.response.GetFolderListResponse;
import com.c35.mtd.pushmail.exception.MessagingException;
import com.c35.mtd.pushmail.interfaces.AttDownLoadCallback;
import com.c35.mtd.pushmail.logic.AccountUtil;
import com.c35.mtd.pushmail.logic.C35AccountManager;
import com.c35.mtd.pushmail.store.C35Store;
import com.c35.mtd.pushmail.store.Store;
import com.c35.mtd.pushmail.util.MailUtil;
import com.fsck.k9.mail.ProgressCallback;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cynefen.ares.framework.util.MailIsLanutils;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailAttachmentBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailFolderBean;
import net.cynefen.olym.Sm9Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process. The Context given on the first getInstance call is kept for every
 * later call and is used for string resources and EmailApplication initialization.
 */
public class MaApi {
    
    /**
     * Also used as the message of the MessagingException that wraps validation failures, and
     * passed to AccountUtil when saving.
     */
    public static final String TAG = "MaApi";
    
    /**
     * Callers cannot tell bad arguments from failed calls by exception type, only by these message
     * strings.
     */
    private static final String ERROR_ILLEGAL_PARAMETER = "illegal parameter";
    
    private static final String ERROR_INVOKE_FAILED = "invoke failed";
    
    /**
     * Lazily created by getInstance and never reset.
     */
    private static MaApi sInstance;
    
    /**
     * Static and synchronized, so concurrent first calls construct only one instance. The context
     * argument of any later call is ignored.
     */
    public static synchronized MaApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaApi(context);
        }
        return sInstance;
    }
    
    private Context mContext;
    
    private MaApi(Context context) {
        // Kept for getString lookups of folder names and error messages.
        mContext = context;
        // Runs before the account manager singleton is fetched and the store map is created.
        EmailApplication.init(context);
        mMaAccountManager = C35AccountManager.getInstance();
        mMaStores = new ConcurrentHashMap<String, C35Store>();
    }
    
    /**
     * Replaces the stored account for this user with a freshly validated one. getMaAccount may
     * itself create and save an account when none matches, so the old account removed here can be
     * one made a moment ago. If getMaAccount throws, the exception leaves before the try, and
     * nothing is deleted.
     */
    public synchronized void validateAccount(MailAccount account) throws MessagingException {
        if (account == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        // The account is deleted before the new one is built, so two stored entries for the same
        // address never exist at once.
        Account oldMaAccount = getMaAccount(account);
        if (oldMaAccount != null) {
            oldMaAccount.delete(mMaAccountManager);
        }
        
        try {
            Account maAccount = createMaAccount(account.getEmail(), account.getPassword());
            validateMaAccount(maAccount);
            
            // Only domain types "2" and "3" are accepted. Any other value removes the new account
            // and throws a localized message.
            if (!maAccount.getDomainType().equals("2")
                    && !maAccount.getDomainType().equals("3")) {
                maAccount.delete(mMaAccountManager);
                String msg = mContext.getString(R.string.mc_error_not_35_account);
                throw new MessagingException(msg);
            }
            
            saveMaAccount(maAccount);
            
        } catch (Throwable e) {
            if (oldMaAccount != null) {
                saveMaAccount(oldMaAccount);
            }
            throw e;
        }
    }
    
    public synchronized void deleteMaAccount(MailAccount account) throws MessagingException {
    }
    
    /**
     * Returns only root folders. Children are reachable through each parent's child list, built
     * from the server parent ids.
     */
    public synchronized List<MailFolder> getFolders(MailAccount account) throws MessagingException {
        if (account == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        if (maAccount == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        C35Store maStore = getMaStore(maAccount);
        List<C35Folder> maFolders;
        try {
            // Only the user-defined folders come from the server. The socket is closed in finally
            // even when the call throws, while the store itself stays cached.
            maFolders =
                (List<C35Folder>)maStore.getFolderList(maStore.getTiket(),
                        GetFolderListResponse.GetFolderType.SELFDEFINED);
        } finally {
            maStore.closeSocket();
        }
        
        // The six built-in folders come first, so a custom folder can be nested under one of them.
        // Custom folders get local id 0 and type NORMAL.
        List<MailFolder> folders = getDefaultFolderList(account);
        for (C35Folder maFolder : maFolders) {
            folders.add(new MailFolderBean(0L, MailFolder.Type.NORMAL, null, maFolder));
        }
        
        // A folder whose parent id is "0" stays at root. Otherwise it is attached to the first
        // folder with that MA id. For example, parentId "inbox" nests it under the built-in inbox
        // entry, while an unknown parent id leaves it at root.
        for (MailFolder folder : folders) {
            String maParentId = folder.getMaFolder().getParentId();
            if (!"0".equals(maParentId)) {
                MailFolder parentFolder = getMailFolderByMaFolderId(folders, maParentId);
                if (parentFolder != null) {
                    parentFolder.addChild(folder);
                    folder.setParent(parentFolder);
                }
            }
        }
        
        // A folder is returned only if no parent was set in the linking pass above.
        List<MailFolder> parentFolders = new ArrayList<MailFolder>();
        for (MailFolder folder : folders) {
            if (folder.getParent() == null) {
                parentFolders.add(folder);
            }
        }
        
        return parentFolders;
    }
    
    /**
     * Fills unread counts into the given folder objects in place, with one server request for all
     * folders that have a real MA id.
     */
    public synchronized void getFoldersStatus(MailAccount account, List<MailFolder> folders) 
            throws MessagingException {
        if (account == null || folders == null || folders.size() < 1) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        final List<String> maFolderIds = new ArrayList<String>();
        // Folders carrying DEFAULT_MA_ID, such as the local outbox from getDefaultFolderList, are
        // left out of the request and keep their count.
        for (MailFolder folder : folders) {
            if (folder.getMaId() != MailFolder.DEFAULT_MA_ID) {
                maFolderIds.add(folder.getMaId());
            }
        }
        
        C35Store maStore = getMaStore(maAccount);
        if (maAccount == null || maFolderIds.size() < 0 || maStore == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        try {
            int size = maFolderIds.size();
            // Declared final so the anonymous response class can write into it. Index i holds the
            // count for maFolderIds.get(i).
            final int[] unreadCounts = new int[size];
            BaseRequest request = new BaseRequest() {
                
                // The anonymous request only exposes the captured id list through getFolderIds.
                private List<String> mFolderIds = maFolderIds;
                
                public List<String> getFolderIds() {
                    return mFolderIds;
                }
            };
            BaseResponse response = new BaseResponse() {
                
                @Override
                public void initFeild(String message) throws MessagingException {
                    // The super call runs first. commandMessage, the raw body read below, is an
                    // inherited field.
                    super.initFeild(message);
                    
                    try {
                        JSONObject responseJson = new JSONObject(commandMessage);
                        // Each entry of the mailCounts array is stored at the same index. Response
                        // order is therefore taken to follow request order.
                        JSONArray mailCountsJsonArray = responseJson.getJSONArray("mailCounts");
                        for(int i=0;i< mailCountsJsonArray.length();i++){
                            JSONObject mailCountJsonObject = mailCountsJsonArray.getJSONObject(i);
                            int unreadCount = mailCountJsonObject.getInt("unreadCount");
                            unreadCounts[i]=unreadCount;
                        }
                    } catch (JSONException e) {
                        Log.e(MaApi.TAG, "getFoldersStatus() failed", e);
                        // A malformed or incomplete JSON body is logged and reported as the
                        // generic invoke-failed error.
                        throw new MessagingException(ERROR_INVOKE_FAILED);
                    }
                }
                
            };
            // "getMailsCount" is the command name passed to the store together with the custom
            // request and response.
            maStore.executeRequest(request, response, "getMailsCount");
            
            // Maps counts back by MA id. For example, with ids [inbox, .Sent] and counts [3, 0],
            // every folder whose MA id is "inbox" gets unread count 3.
            for (int i = 0; i < size; i++) {
                String maFolderId = maFolderIds.get(i);
                for (MailFolder folder : folders) {
                    if (maFolderId.equals(folder.getMaId())) {
                        folder.setUnreadCount(unreadCounts[i]);
                    }
                }
            }
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Returns placeholder Mail objects holding only the local folder id and the server mail id.
     * Every other field is a default, meant to be filled later by getMails and getMailsFlag, which
     * match on the MA id.
     */
    public synchronized List<Mail> getMailsId(MailAccount account, MailFolder folder, int count)
            throws MessagingException {
        if (account == null || folder == null || count < 1) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maFolderId = folder.getMaId();
        C35Store maStore = getMaStore(maAccount);
        // The account and store are resolved before this check. An unusable account has already
        // thrown inside getMaAccount, and a resolved store already has an open socket.
        if (maAccount == null || maFolderId == null || maFolderId.length() == 0 || maStore == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        long folderId = folder.getId();
        List<Mail> mails = new ArrayList<Mail>();
        try {
            // Asks for up to count ids with type OLD and no starting id.
            List<String> maMailId = maStore.getIdsById(maFolderId, count, null,
                    GetIdsByIdRequest.GetIdsType.OLD);
            for (String id : maMailId) {
                mails.add(new MailBean(-1L, folderId,
                        -1L, id, null, Mail.DEFAULT_SUBJECT, 
                        Mail.DEFAULT_PREVIEW, Mail.DEFAULT_PLAIN,
                        Mail.DEFAULT_HTML, null, null, null, null,
                        -1L, Mail.DEFAULT_EXTRA,
                        Mail.DEFAULT_EXCEPTION, 0L, false, 
                        Mail.DEFAULT_DECRYPTCONTENT, Mail.DEFAULT_MAILHEADER, "0",
                        Mail.DEFAULT_UUID, false, false, false,
                        "1", " ", "0"));
            }
        } finally {
            maStore.closeSocket();
        }
        
        return mails;
    }
    
    /**
     * Fills the given Mail objects in place with subject, preview, bodies, addresses and
     * attachments. The server messages are matched back to the list by MA id.
     */
    public synchronized void getMails(MailAccount account, MailFolder folder, List<Mail> mails) 
            throws MessagingException {
        if (account == null || folder == null || mails == null || mails.size() < 1) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maFolderId = folder.getMaId();
        C35Store maStore = getMaStore(maAccount);
        if (maAccount == null || maFolderId == null || maFolderId.length() == 0 || maStore == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        List<String> maMailIds = new ArrayList<String>();
        for (Mail mail : mails) {
            maMailIds.add(mail.getMaId());
        }
        try {
            List<C35Message> maMails =
                    maStore.getMailListByMailIds(maMailIds, account.getPreviewSize());
            // The reply must contain exactly one message per requested id. Otherwise nothing is
            // updated and the whole call fails.
            if (maMails == null || maMails.size() != mails.size()) {
                throw new MessagingException(ERROR_INVOKE_FAILED);
            }
            for (C35Message maMail : maMails) {
                updateMail(getMailFromMails(mails, maMail.getMailId()), maMail);
            }
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Refreshes only status data (unread, flagged, answered, read receipts) on the given mails.
     * updateMailStatus marks a mail changed only when one of the three flags differs.
     */
    public synchronized void getMailsFlag(MailAccount account, MailFolder folder, List<Mail> mails)
            throws MessagingException {
        if (account == null || folder == null || mails == null || mails.size() < 1) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maFolderId = folder.getMaId();
        C35Store maStore = getMaStore(maAccount);
        if (maAccount == null || maFolderId == null || maFolderId.length() == 0 || maStore == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        List<String> maMailIds = new ArrayList<String>();
        for (Mail mail : mails) {
            maMailIds.add(mail.getMaId());
        }
        try {
            for (MailStatusObj maMailFlag : maStore.getMailsStatus(maFolderId, maMailIds)
                    .getMailStatusObjs()) {
                updateMailStatus(getMailFromMails(mails, maMailFlag.getMailId()), maMailFlag);
            }
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Sets or clears one flag on every given mail with a single commit. Only DELETED, UNREAD and
     * FLAGGED are accepted, and any other flag is rejected before a store is opened.
     */
    public synchronized void setMailsFlag(MailAccount account, MailFolder folder, List<Mail> mails,
            Mail.Flag flag, boolean set) throws MessagingException {
        if (account == null || folder == null || mails == null || mails.size() < 1) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        if (flag != Mail.Flag.DELETED && flag != Mail.Flag.UNREAD && flag != Mail.Flag.FLAGGED) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maFolderId = folder.getMaId();
        if (maAccount == null || maFolderId == null || maFolderId.length() == 0) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        // The operate time is the local clock at the moment of the call.
        StatusObj status = new StatusObj();
        status.setOperateTime(System.currentTimeMillis());
        // For UNREAD the sent value is inverted: set=true sends "0" and set=false sends "1". This
        // matches updateMailStatus, where a read value of 0 means unread. DELETED and FLAGGED send
        // "1" when set.
        switch (flag) {
        case DELETED:
            status.setStatusId(12);
            if (set) {
                status.setStatusValue("1");
            } else {
                status.setStatusValue("0");
            }
            break;
        case UNREAD:
            status.setStatusId(10);
            if (set) {
                status.setStatusValue("0");
            } else {
                status.setStatusValue("1");
            }
            break;
        case FLAGGED:
            status.setStatusId(11);
            if (set) {
                status.setStatusValue("1");
            } else {
                status.setStatusValue("0");
            }
            break;
        // Unreachable after the flag check above. It returns without any remote call.
        default:
            return;
        }
        List<StatusObj> mailStatusList = new ArrayList<StatusObj>();
        mailStatusList.add(status);
        
        List<MailObj> mailObjList = new ArrayList<MailObj>();
        for (Mail mail : mails) {
            MailObj mailObj = new MailObj();
            mailObj.setMailId(mail.getMaId());
            // One status list instance is shared by every mail object, so each mail gets the same
            // change.
            mailObj.setStatusObjs(mailStatusList);
            mailObjList.add(mailObj);
        }
        
        // All mails go into a single FolderObj for the source folder, so the list must come from
        // that one folder.
        FolderObj folderObj = new FolderObj();
        folderObj.setFolderId(maFolderId);
        folderObj.setMailObjs(mailObjList);
        List<FolderObj> folderObjs = new ArrayList<FolderObj>();
        folderObjs.add(folderObj);    
        
        // The store is opened only after the request is built, so argument errors never open a
        // socket.
        C35Store maStore = getMaStore(maAccount);
        try {
            // Any non-zero status from the commit is treated as failure. No per-mail result is
            // checked.
            if (maStore.commitMailsStatus(folderObjs).getStatus() != 0) {
                throw new MessagingException(ERROR_INVOKE_FAILED);
            }
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Moves mails with the same commit path as setMailsFlag. It uses status id 13, whose value is
     * the destination folder's MA id, sent under the source folder's id.
     */
    public synchronized void moveMails(MailAccount account, MailFolder folder, List<Mail> mails,
            MailFolder destFolder) throws MessagingException {
        if (account == null || folder == null || mails == null || mails.size() < 1
                || destFolder == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maFolderId = folder.getMaId();
        String destMaFolderId = destFolder.getMaId();
        if (maAccount == null || maFolderId == null || maFolderId.length() == 0
                || destMaFolderId == null || destMaFolderId.length() == 0) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        StatusObj status = new StatusObj();
        status.setOperateTime(System.currentTimeMillis());
        status.setStatusId(13);
        status.setStatusValue(destMaFolderId);
        List<StatusObj> mailStatusList = new ArrayList<StatusObj>();
        mailStatusList.add(status);
        
        List<MailObj> mailObjList = new ArrayList<MailObj>();
        for (Mail mail : mails) {
            MailObj mailObj = new MailObj();
            mailObj.setMailId(mail.getMaId());
            mailObj.setStatusObjs(mailStatusList);
            mailObjList.add(mailObj);
        }
        
        FolderObj folderObj = new FolderObj();
        folderObj.setFolderId(maFolderId);
        folderObj.setMailObjs(mailObjList);
        List<FolderObj> folderObjs = new ArrayList<FolderObj>();
        folderObjs.add(folderObj);    
        
        C35Store maStore = getMaStore(maAccount);
        try {
            if (maStore.commitMailsStatus(folderObjs).getStatus() != 0) {
                throw new MessagingException(ERROR_INVOKE_FAILED);
            }
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Passes only the mail ids and the fromTrashFolder flag to the store. The folder's MA id is
     * checked but not sent.
     */
    public synchronized void deleteMails(MailAccount account, MailFolder folder, List<Mail> mails,
            boolean fromTrashFolder) throws MessagingException {
        if (account == null || folder == null || mails == null || mails.size() < 1) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maFolderId = folder.getMaId();
        if (maAccount == null || maFolderId == null || maFolderId.length() == 0) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        List<String> maMailIds = new ArrayList<String>();
        for (Mail mail : mails) {
            maMailIds.add(mail.getMaId());
        }
        
        C35Store maStore = getMaStore(maAccount);
        try {
            maStore.deleteMail(maMailIds, fromTrashFolder);
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Fetches a single mail in full, copies it into the given object, marks it downloaded and
     * returns that same object.
     */
    public synchronized Mail getMail(MailAccount account, MailFolder folder, Mail mail) 
            throws MessagingException {
        if (account == null || folder == null || mail == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maFolderId = folder.getMaId();
        String maMailId = mail.getMaId();
        if (maAccount == null || maFolderId == null || maFolderId.length() == 0
                || maMailId == null || maMailId.length() == 0) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        C35Store maStore = getMaStore(maAccount);
        try {
            // The numeric arguments are passed to the store as they stand.
            C35Message maMail = maStore.getMailById(maMailId, 0, 524288, 1, 4);
            // A returned mail type of 1 is reported as a "CANCELED BY USER" exception, and the
            // mail object is left unchanged.
            if (maMail.getMailType() == 1) {
                throw new MessagingException("CANCELED BY USER");                    
            }
            
            updateMail(mail, maMail);
            mail.setDownloaded(true);
        } finally {
            maStore.closeSocket();
        }
        
        return mail;
    }
    
    /**
     * Downloads an attachment into dir over the account's upload/download port, forwarding
     * progress to the optional callback.
     */
    public synchronized MailAttachment getAttachment(
            final MailAccount account, final MailFolder folder,
            final Mail mail, final MailAttachment attachment, final File dir,
            final MailProgressCallback<MailAttachment> mailCallBack)
            throws MessagingException {
        if (account == null || folder == null || mail == null || attachment == null || dir == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        String maAttachmentId = attachment.getMaId();
        if (maAttachmentId == null || maAttachmentId.length() == 0) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        // The store works with the wrapped C35Attachment, not the app model object.
        C35Attachment maAttachment = attachment.getMaAttachment();
        
        Account oAccount = getMaAccount(account);
        if (oAccount == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        C35Store normalStore = getMaStore(oAccount);
        try {
            normalStore.downloadData(maAttachment, dir.toString(),
                    new AttDownLoadCallback() {

                        @Override
                        public void updateProgress(C35Attachment arg0,
                                int progress) {
                            if (mailCallBack != null) {
                                // When the caller has canceled, the value 1205 is recorded against
                                // the attachment id in GlobalVariable. This is the only cancel
                                // signal sent from here, and progress is still forwarded
                                // afterwards.
                                if (mailCallBack.isCanceled()) {
                                    GlobalVariable.recordProgress(
                                            maAttachment.getId(),
                                            1205);
                                }
                                mailCallBack.onProgress(progress);
                            }
                        }

                        @Override
                        public void downloadStarted(C35Attachment arg0) {
                        }

                        @Override
                        public void downloadStoped(C35Attachment arg0) {
                        }

                        @Override
                        public void downloadFinished(C35Attachment arg0,
                                Account account) {
                        }

                        @Override
                        public void downloadFailed(C35Attachment arg0,
                                MessagingException arg1) {

                        }
                    }, oAccount.getUpdownloadport());
            // Reached only when downloadData returns without throwing. The recorded path is dir
            // joined with the attachment's MA id.
            attachment.setPath(new File(dir, attachment.getMaId()).getPath());
            attachment.setIsDownloaded(true);
        } finally {
            normalStore.closeSocket();
        }
        
        return attachment;
    }
    
    /**
     * Asks the server for an HTML rendering of the attachment, identified by mail id, attachment
     * id and cid, and returns it as a string.
     */
    public synchronized String getAttachmentPreview(
            MailAccount account, MailFolder folder, Mail mail, MailAttachment attachment)
                    throws MessagingException {
        if (account == null || folder == null || mail == null || attachment == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        String maMailId = mail.getMaId();
        if (maAccount == null || maMailId == null || maMailId.length() == 0) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        C35Attachment maAttachment = attachment.getMaAttachment();
        
        C35Store maStore = getMaStore(maAccount);
        try {
            String preview = maStore.fileViewByHtml(maMailId, maAttachment.getId(),
                    maAttachment.getCid(), null);
            
            return preview;
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Converts the app Mail into a C35Message and sends it. ReferenceMail is needed when the mail
     * carries server-side attachments to forward (see createMaMessage).
     */
    public synchronized void sendMail(MailAccount account, Mail mail, Mail ReferenceMail,
            ProgressCallback callback) throws MessagingException {
        if (account == null || mail == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = getMaAccount(account);
        // Conversion happens before the store is opened, so bad addresses or undownloaded local
        // attachments fail without opening a socket.
        C35Message maMail = createMaMessage(mail, ReferenceMail);
        
        C35Store maStore = getMaStore(maAccount);
        try {
            maStore.sendMail(maMail, maAccount, callback);
        } finally {
            maStore.closeSocket();
        }
    }
    
    /**
     * Builds a new mutable list on each call, which getFolders then appends to. Local ids come
     * from each type's value, and local folder names come from the account.
     */
    public List<MailFolder> getDefaultFolderList(MailAccount account) {
        List<MailFolder> folders = new ArrayList<MailFolder>();
        folders.add(new MailFolderBean(MailFolder.Type.INBOX.getValue(), MailFolder.Type.INBOX,
                account.getInboxFolder(), createMaFolder(mContext.getString(R.string.mc_inbox_folder_name), "inbox")));
        // The outbox uses DEFAULT_MA_ID, so getFoldersStatus skips it.
        folders.add(new MailFolderBean(MailFolder.Type.OUTBOX.getValue(), MailFolder.Type.OUTBOX,
                account.getOutboxFolder(), createMaFolder(mContext.getString(R.string.mc_outbox_folder_name), MailFolder.DEFAULT_MA_ID)));
        folders.add(new MailFolderBean(MailFolder.Type.SENT.getValue(), MailFolder.Type.SENT,
                account.getSentFolder(), createMaFolder(mContext.getString(R.string.mc_sent_folder_name), ".Sent")));
        folders.add(new MailFolderBean(MailFolder.Type.DRAFT.getValue(), MailFolder.Type.DRAFT,
                account.getDraftFolder(), createMaFolder(mContext.getString(R.string.mc_draft_folder_name), ".Draft")));
        folders.add(new MailFolderBean(MailFolder.Type.TRASH.getValue(), MailFolder.Type.TRASH,
                account.getTrashFolder(), createMaFolder(mContext.getString(R.string.mc_trash_folder_name), ".Trash")));
        folders.add(new MailFolderBean(MailFolder.Type.SPAM.getValue(), MailFolder.Type.SPAM,
                account.getSpamFolder(), createMaFolder(mContext.getString(R.string.mc_spam_folder_name), ".Spam")));
        
        return folders;
    }
    
    /**
     * The email is converted with convert35CNToChinaChannel. getMaAccount applies the same
     * conversion when matching, so stored and looked-up forms agree.
     */
    private Account createMaAccount(String email, String password) throws MessagingException {
        if (email == null || password == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        Account maAccount = new Account();
        maAccount.setEmail(MailUtil.convert35CNToChinaChannel(email));
        maAccount.setPassword(password);
        // Automatic checking, new-mail notification, auto sync and shake for unread are all turned
        // off for accounts made here.
        maAccount.setAutomaticCheckIntervalMinutes(-1);
        maAccount.setNotifyNewMail(false);
        maAccount.setAutoSync(false);
        maAccount.setShakeUnRead(false);
        return maAccount;
    }
    
    /**
     * Hands the credentials and the account to AccountUtil. The callers read getDomainType right
     * after this returns.
     */
    private void validateMaAccount(Account maAccount) throws MessagingException {
        if (maAccount == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        String email = maAccount.getEmail();
        String password = maAccount.getPassword();
        try {
            AccountUtil.getProxyDomainToAccountFromDP(email, password, maAccount);
        } catch (Exception e) {
            Log.e("validateMaAccount", e.getLocalizedMessage());
            throw new MessagingException(TAG, e);
        }
    }
    
    /**
     * Persists the account to shared preferences through an AccountUtil built from the same
     * account's email and password.
     */
    private void saveMaAccount(Account maAccount) throws MessagingException {
        AccountUtil aAccountUtil = new AccountUtil(null, maAccount.getEmail(),
                maAccount.getPassword(), maAccount, false, TAG, false);
        aAccountUtil.save2SharedPreferences(maAccount);
    }
    
    /**
     * Finds the stored account whose shown name, or its email when no shown name is set, equals
     * the converted address. It is reused only when the password also matches. If nothing usable
     * is found, a new account is created, validated, domain-checked and saved. This can mean a
     * network call on any public operation.
     */
    private Account getMaAccount(MailAccount account) throws MessagingException {
        if (account == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        List<Account> maAccounts = mMaAccountManager.getAccountsFromSP();
        if (maAccounts != null && maAccounts.size() > 0) {
            for (Account maAccount : maAccounts) {
                String shownName = maAccount.getmEmailShow();
                if (shownName == null) {
                    // default is the same as account's name
                    shownName = maAccount.getEmail();
                }
                if (shownName != null && shownName.equals(
                        MailUtil.convert35CNToChinaChannel(account.getEmail()))) {
                    // On a password mismatch the cached store for that email is closed and removed
                    // and the stored account is deleted. The loop then continues, and a new
                    // account is built after it.
                    if (maAccount.getPassword().equals(account.getPassword())) {
                        return maAccount;
                    } else {
                        C35Store maStore = mMaStores.remove(maAccount.getEmail());
                        if (maStore != null) {
                            maStore.closeSocket();
                            maStore.close();
                        }
                        maAccount.delete(mMaAccountManager);
                    }
                }
            }
        }
        
        Account maAccount = createMaAccount(account.getEmail(), account.getPassword());
        validateMaAccount(maAccount);
        
        if (!maAccount.getDomainType().equals("2")
                && !maAccount.getDomainType().equals("3")) {
            maAccount.delete(mMaAccountManager);
            String msg = mContext.getString(R.string.mc_error_not_35_account);
            throw new MessagingException(msg);
        }
        saveMaAccount(maAccount);
        
        return maAccount;
    }
    
    /**
     * Each account email has one store, created from the account's store URI on first use.
     * openAndGetTicket runs on every call, which is why each caller closes the socket in finally.
     */
    private C35Store getMaStore(Account account) throws MessagingException {
        if (account == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        C35Store store = mMaStores.get(account.getEmail());
        if (store == null) {
            store = (C35Store)Store.getInstance(account.getStoreUri());
            mMaStores.put(account.getEmail(), store);
        }
        store.openAndGetTicket();
        
        return store;
    }
    
    /**
     * Produces a bare folder with only a name and id. This is enough for the built-in entries and
     * for MA id lookups.
     */
    private static C35Folder createMaFolder(String folderName, String folderId) {
        C35Folder maFolder = new C35Folder();
        maFolder.setFolderName(folderName);
        maFolder.setFolderId(folderId);
        
        return maFolder;
    }
    
    /**
     * Returns the first folder with that MA id, or null when none matches. maFolderId must not be
     * null.
     */
    private static MailFolder getMailFolderByMaFolderId(List<MailFolder> folders, String maFolderId) {
        for (MailFolder folder : folders) {
            if (maFolderId.equals(folder.getMaId())) {
                return folder;
            }
        }
        
        return null;
    }
    
    /**
     * Only the first From address is used, so the From list must not be empty. To, Cc and Bcc must
     * each be a list, even an empty one, because convertToMaAddresses throws on null. The plain
     * and HTML bodies are each added with UTF-8 only when present.
     */
    private static C35Message createMaMessage(Mail mail, Mail referenceMail) throws MessagingException {
        C35Message maMail = new C35Message();
        MailAddress fromEmail = mail.getFrom().get(0);
        maMail.setFrom(convertToMaAddress(fromEmail));
        maMail.setTo(convertToMaAddresses(mail.getTo()));
        maMail.setCc(convertToMaAddresses(mail.getCc()));
        maMail.setBcc(convertToMaAddresses(mail.getBcc()));
        maMail.setSubject(mail.getSubject());
        String plain = mail.getPlain();
        String html = mail.getHtml();
        if (plain != null) {
            maMail.setPlainText(plain);
            maMail.setPlainTextCharset("UTF-8");
        }
        if (html != null) {
            maMail.setHyperText(html);
            maMail.setHyperTextCharset("UTF-8");
        }
        
        List<MailAttachment> mailAttachments = mail.getAttachments();
        if (mailAttachments != null && mailAttachments.size() > 0) {
            List<C35Attachment> maAttachments = new ArrayList<C35Attachment>();
            for (MailAttachment attachment : mailAttachments) {
                C35Attachment maAttachment = new C35Attachment();
                // Inline attachments and those without a server id are uploaded from local files,
                // so they must already be downloaded. They are sent with path, cid and download
                // state 1.
                if (attachment.isInline() || attachment.getMaId() == MailAttachment.DEFAULT_MA_ID) {
                    if (!attachment.isDownloaded()) {
                        throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
                    }
                    maAttachment.setFileName(attachment.getName());
                    maAttachment.setPath(attachment.getPath());
                    maAttachment.setCid(attachment.getCid());
                    maAttachment.setDownState(1);
                } else {
                    // Any other attachment is relayed on the server by source mail id and
                    // attachment id, so referenceMail must be given in that case.
                    maAttachment.setType(UpLoadAttachmentRequest
                            .AttachmentType.RELAY_ATT.getType());
                    maAttachment.setFileName(attachment.getName());
                    maAttachment.setSourceMessageUid(referenceMail.getMaId());
                    maAttachment.setSourceAttachmentId(attachment.getMaId());
                    maAttachment.setCid(attachment.getCid());
                }
                maAttachments.add(maAttachment);
            }
            maMail.setAttachs(maAttachments);
        }
        return maMail;
    }
    
    /**
     * An empty list gives an empty result. A null list, or any invalid address in it, fails the
     * whole conversion.
     */
    private static List<String> convertToMaAddresses(List<MailAddress> addresses)
            throws MessagingException {
        if (addresses == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        List<String> maAddresses = new ArrayList<String>();
        for (MailAddress address : addresses) {
            maAddresses.add(convertToMaAddress(address));
        }
        
        return maAddresses;
    }
    
    /**
     * Formats one address. With an empty name only the address is returned. Name N with address A
     * gives "N"<A>, and a name already wrapped in quotes is used as is. An address that fails the
     * validity check throws.
     */
    private static String convertToMaAddress(MailAddress address)
            throws MessagingException {
        if (address == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        String name = address.getName();
        String email = address.getAddress();
        if (email == null || !StringUtils.isValidEmailAddress(email)) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        
        if (name == null || name.length() <= 0) {
            return email;
        } else {
            if (name.matches("^\".*\"$")) {
                return name + "<" + email + ">";
            } else {
                return "\"" + name + "\"" + "<" + email + ">";
            }
        }
    }
    
    /**
     * A read value of 0 means unread. Non-zero important and reply values mean flagged and
     * answered. The changed flag is set only when one of these three differs. The read count is
     * always overwritten, and the reader list is parsed only when the count is positive.
     */
    private static void updateMailStatus(Mail mail, MailStatusObj maMailStatus) {
        boolean isUnread = maMailStatus.getRead() == 0;
        if (mail.isUnread() != isUnread) {
            mail.setUnread(isUnread);
            mail.setChanged(true);
        }
        
        boolean isFlagged = maMailStatus.getImportantFlag() != 0;
        if (mail.isFlagged() != isFlagged) {
            mail.setFlagged(isFlagged);
            mail.setChanged(true);
        }
        
        boolean isAnswered = maMailStatus.getReplyFlag() != 0;
        if (mail.isAnswered() != isAnswered) {
            mail.setAnswered(isAnswered);
            mail.setChanged(true);
        }
        
        mail.setReadCount(maMailStatus.getDeliveredReadCount());
        if (mail.getReadCount() > 0) {
            mail.setRead(MailBean.parseAddresses(maMailStatus.getDeliveredReadUsers()));
        }
    }
    
    /**
     * Copies a server message into an app Mail. The send time is parsed with the minute-precision
     * format, and if parsing fails the current time is used.
     */
    private static void updateMail(Mail mail, C35Message maMail) {
        mail.setMaId(maMail.getMailId());
        try {
            mail.setDate(sDateFormat.parse(maMail.getSendTime()));
        } catch (ParseException e) {
            Log.e(TAG, "Parse date failed", e);
            mail.setDate(new Date());
        }
        mail.setSubject(maMail.getSubject());
        // In this mode the preview is not taken from the message. It is fixed text chosen by
        // whether the sender is a LAN address. That sender comes from the From list already on
        // mail, because From is only replaced further down.
        if (Sm9Login.isCnooc()) {
            MailAddress address = mail.getFrom().get(0);
            if (MailIsLanutils.isLanMail(address.getAddress())) {
                mail.setPreview("   ");// 不能显示为空
            } else {
                mail.setPreview("外域发信");
            }
        } else {
            // Otherwise the preview is derived by MailBean from the server preview, plain text and
            // HTML.
            mail.setPreview(MailBean.parsePreview(maMail.getPreview(), maMail.getPlainText(),
                    maMail.getHyperText()));
        }
        mail.setPlain(maMail.getPlainText());
        mail.setHtml(maMail.getHyperText());
        mail.setTo(MailBean.parseAddresses(maMail.getTo()));
        mail.setCc(MailBean.parseAddresses(maMail.getCc()));
        mail.setBcc(MailBean.parseAddresses(maMail.getBcc()));
        List<String> strings = new ArrayList<String>();
        // When a reply-to address is present it replaces the sender in the mail's From list.
        // Otherwise the sender is used.
        if (org.apache.commons.lang3.StringUtils.isBlank(maMail.getReplyTo())) {
            strings.add(maMail.getFrom());
            mail.setFrom(MailBean.parseAddresses(strings));
        } else {
            strings.add(maMail.getReplyTo());
            mail.setFrom(MailBean.parseAddresses(strings));
        }
       
        mail.setAttachmentCount(maMail.getAttachSize());
        mail.setAttachments(parseMaAttachments(maMail));
        // Unread when the read value is 0. Flagged only when the important flag equals 1. Answered
        // when the reply string is non-empty.
        mail.setUnread(maMail.getRead() == 0x00);
        mail.setFlagged(maMail.getImportantFlag() == 0x01);
        mail.setAnswered(maMail.getReply().length() > 0);
        mail.setReadCount(maMail.getDeliveredReadCount());
        // Readers are parsed only when the read count is positive, so a zero count leaves any
        // earlier reader list in place.
        if (mail.getReadCount() > 0) {
            mail.setRead(MailBean.parseAddresses(maMail.getDeliveredReadUsers()));
        }
    }
    
    /**
     * Returns the first mail with that MA id. A null or empty id, or no match, gives null.
     */
    private static Mail getMailFromMails(List<Mail> mails, String maMailId) {
        if (maMailId != null && maMailId.length() > 0) {
            for (Mail mail : mails) {
                if (maMailId.equals(mail.getMaId())) {
                    return mail;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Never returns null. A message without attachments yields an empty list, and each server
     * attachment is wrapped one to one.
     */
    private static List<MailAttachment> parseMaAttachments(C35Message maMail) {
        List<MailAttachment> attachments = new ArrayList<MailAttachment>();
        
        List<C35Attachment> maAttachments = maMail.getAttachs();
        if (maAttachments != null && maAttachments.size() > 0) {
            for (C35Attachment maAttachment : maAttachments) {
                attachments.add(new MailAttachmentBean(maAttachment));
            }
        }
        
        return attachments;
    }
    
    /**
     * Stores are cached by account email and reused across calls. An entry is removed only when
     * getMaAccount finds a password mismatch.
     */
    private Map<String, C35Store> mMaStores;
    /**
     * Source of stored accounts for getMaAccount, and the target of account deletes.
     */
    private C35AccountManager mMaAccountManager;
    
    /**
     * A single static SimpleDateFormat, which is not thread-safe by itself. Here it is reached
     * only from updateMail, called inside synchronized methods of the single instance.
     */
    private static DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
