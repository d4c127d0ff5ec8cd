/*
 * Bridges the app's own mail models (MailAccount, MailFolder, Mail, MailAttachment) to the K-9
 * mail library's IMAP store and SMTP transport, behind one process-wide instance. Each public
 * operation first gets or builds the cached K9Account, Store or Transport for the account's email.
 * It then opens the named remote folder, works on message objects looked up by uid, and closes the
 * folder in a finally block. Reading mail runs in stages: fetch envelope and flags, fill the Mail
 * through updateMail, then fetch structure and the text parts and set the body, preview,
 * encryption and attachment fields. Sending and appending go the other way: createK9Message or
 * createAppendK9Message turns a Mail into a MIME message before the transport or folder takes it.
 */
package net.cynefen.ares.mail.api;

import android.content.Context;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.BoundaryGenerator;
import com.fsck.k9.mail.ConnectionSecurity;
import com.fsck.k9.mail.DefaultBodyFactory;
import com.fsck.k9.mail.FetchProfile;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Folder;
import com.fsck.k9.mail.K9MailLib;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.ProgressCallback;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.TransportProvider;
import com.fsck.k9.mail.internet.BinaryTempFileBody;
import com.fsck.k9.mail.internet.MessageExtractor;
import com.fsck.k9.mail.internet.MimeBodyPart;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.internet.MimeMessageHelper;
import com.fsck.k9.mail.internet.MimeMultipart;
import com.fsck.k9.mail.internet.MimeUtility;
import com.fsck.k9.mail.internet.TextBody;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.mail.store.StoreConfig;
import com.tencent.mars.xlog.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.cynefen.ares.framework.util.MailIsLanutils;
import net.cynefen.ares.framework.util.Md5Utils;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailAttachmentBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailFolderBean;
import net.cynefen.ares.mail.util.AttachmentInfoExtractor;
import net.cynefen.ares.mail.util.AttachmentUtil;
import net.cynefen.ares.mail.util.AttachmentViewInfo;
import net.cynefen.ares.mail.util.HtmlConverter;
import net.cynefen.ares.mail.util.TempFileBody;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.IcsImporter;
import net.cynefen.olym.Sm9Login;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.MimeUtil;

/**
 * All public instance methods are synchronized on the single instance, so only one remote
 * operation runs at a time and the three caches are never changed while another call is using
 * them.
 */
public class K9Api {
    private static final String TAG = K9Api.class.getSimpleName();

    /**
     * Message for failures that happen inside library calls.
     */
    private static final String ERROR_INVOKE_FAILED = "invoke failed";
    /**
     * Message used by every argument check in this class and by getAttachment for any save
     * failure, so callers cannot tell those causes apart by the text.
     */
    private static final String ERROR_ILLEGAL_PARAMETER = "illegal parameter";

    private static K9Api sInstance;

    /**
     * Lazily creates the instance on the first call and keeps that call's context for the rest of
     * the process; context arguments on later calls are ignored.
     */
    public static K9Api getInstance(Context context) {
        if (sInstance == null)
            sInstance = new K9Api(context);
        return sInstance;
    }

    /**
     * Used for the cache directory, string resources, the calendar importer and for creating
     * stores and transports.
     */
    private Context mContext;

    /**
     * Keyed by account email; holds at most one K9Account per address, and renewK9Account replaces
     * the entry.
     */
    private Map<String, K9Account> mK9Accounts;
    /**
     * Stores keyed by the same email as mK9Accounts; getK9Store reuses an entry and only refreshes
     * its password.
     */
    private Map<String, Store> mK9Stores;
    /**
     * Transports keyed by email, filled lazily by getK9Transport or eagerly by validateAccount.
     */
    private Map<String, Transport> mK9Transports;

    private K9Api(Context context) {
        mContext = context;
        mK9Accounts = new ConcurrentHashMap<>();
        mK9Stores = new ConcurrentHashMap<>();
        mK9Transports = new ConcurrentHashMap<>();
        // Sets the directory for temporary part bodies to the app cache before any fetch can
        // create one.
        BinaryTempFileBody.setTempDirectory(mContext.getCacheDir());
        K9MailLib.setDebug(false);
        // fetchEml in getEml writes under this directory, so it must be set before getEml runs.
        K9MailLib.setEmlDir(PathUtil.getInstance().getEmlDir());
    }

    /**
     * 验证帐号是否合法
     *
     * @param account       邮件帐号（部分数据和方法不可用）
     * @param needTransport 是否需要验证SMTP
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void validateAccount(MailAccount account, boolean needTransport) throws MessagingException {
        // Checks the account by really connecting to IMAP and, when asked, by opening an SMTP
        // session; on failure the cached objects for this email are removed and the original
        // exception is thrown again.
        if (account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        // Always rebuilds the account, store and transport instead of reusing cached ones, so
        // edited server settings take effect during validation.
        K9Account k9Account = renewK9Account(account);
        Store k9Store = renewK9Store(k9Account);
        Transport k9Transport = null;
        if (needTransport)
            k9Transport = renewK9Transport(k9Account);
        try {
            // The folder name fields of k9Account are written only through the StoreConfig
            // setters, and they are copied into the account only after this check, with inbox
            // defaulting to "INBOX" from the K9Account constructor.
            k9Store.checkSettings();
            account.setFolders(k9Account.mInboxFolder, MailFolder.DEFAULT_PATH, k9Account.mSentFolder,
                    k9Account.mDraftFolder, k9Account.mTrashFolder, k9Account.mSpamFolder);
            // The transport is opened only to prove that login works; it is closed again on both
            // the success and the failure path.
            if (k9Transport != null)
                k9Transport.open();
        } catch (Throwable throwable) {
            if (k9Transport != null) k9Transport.close();
            removeK9Store(k9Account);
            removeK9Transport(k9Account);
            removeK9Account(account);
            throw throwable;
        }
        if (k9Transport != null) k9Transport.close();
    }

    /**
     * 获取文件夹列表
     *
     * @param account 邮件帐号
     * @return 文件夹列表
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized List<MailFolder> getFolders(MailAccount account) throws MessagingException {
        // Builds the folder tree for the account; the list returned holds only top-level folders,
        // and children are reached through addChild links.
        if (account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        // Connects first so the special folder names are known before they are copied into the
        // account and saved.
        k9Store.checkSettings();
        account.setFolders(k9Account.mInboxFolder, MailFolder.DEFAULT_PATH, k9Account.mSentFolder,
                k9Account.mDraftFolder, k9Account.mTrashFolder, k9Account.mSpamFolder);
        account.save();
        List<? extends Folder> k9Folders = k9Store.getPersonalNamespaces(false);
        // Default folders come first; server folders are added after them only when no folder with
        // the same path exists yet.
        List<MailFolder> mailFolders = MailManager.getDefaultFolders(mContext, account, k9Folders);
        for (Folder folder : k9Folders) {
            String path = folder.getName();
            // Empty or null server names are skipped; the exact name "Notice" gets the NOTICE type
            // and every other new folder gets NORMAL, both with id 0 and the default maId.
            if (path != null && path.length() > 0 && getMailFolderFromMailFolders(mailFolders, path) == null) {
                if ("Notice".equals(path)) {  //Notice 文件夹归为通知类型
                    mailFolders.add(new MailFolderBean(0, MailFolder.Type.NOTICE, path, path, MailFolder.DEFAULT_MA_ID, 0));
                } else {
                    mailFolders.add(new MailFolderBean(0, MailFolder.Type.NORMAL, path, path, MailFolder.DEFAULT_MA_ID, 0));
                }
            }
        }
        // Treats '.' as the hierarchy separator, e.g. path "Work.Reports": posOfDir is 4, a NORMAL
        // folder is renamed "Reports", and the folder is attached to the folder whose path is
        // exactly "Work".
        for (MailFolder folder : mailFolders) {
            String path = folder.getPath();
            int posOfDir = path.lastIndexOf('.');
            // A leading dot (posOfDir 0) or no dot leaves the folder at top level; a trailing dot
            // keeps the full name because the substring check fails.
            if (posOfDir > 0) {
                if (folder.getType() == MailFolder.Type.NORMAL &&
                        posOfDir + 1 < path.length())
                    folder.setName(path.substring(posOfDir + 1));
                // The lookup scans the whole list, so a parent listed after its child is still
                // found; when no folder has the parent path, the child simply stays at top level.
                MailFolder parent = getMailFolderFromMailFolders(mailFolders, path.substring(0, posOfDir));
                if (parent != null) {
                    parent.addChild(folder);
                    folder.setParent(parent);
                }
            }
        }
        // Drops every folder that got a parent; index-- makes up for the shift after remove, so
        // the next element is not skipped.
        for (int index = 0; index < mailFolders.size(); index++) {
            if (mailFolders.get(index).getParent() != null) {
                mailFolders.remove(index);
                index--;
            }
        }
        return mailFolders;
    }


    //创建文件夹
    public synchronized boolean creatFolder(MailAccount account, String folderName) {
        boolean isCreat = false;

        try {

            K9Account k9Account = getK9Account(account);
            Store ks9Store = getK9Store(k9Account, account);

            ks9Store.checkSettings();

            String path = folderName;

            // getFolder only gives a handle to the folder; create then makes it on the server.
            Folder newFolder = ks9Store.getFolder(path);
            isCreat = newFolder.create(Folder.FolderType.HOLDS_FOLDERS);

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("creatFolder", e.getMessage());


            isCreat = false;
        }

        return isCreat;
    }

    //删除文件夹
    public synchronized boolean delectFolder(MailAccount account, String folderName) {
        // Same pattern as creatFolder: look up the cached store, connect, then delete the named
        // folder; every failure returns false.
        boolean isDelete = false;

        try {
            K9Account k9Account = getK9Account(account);
            Store k9Store = getK9Store(k9Account, account);

            k9Store.checkSettings();

            String path = folderName;

            Folder newFolder = k9Store.getFolder(path);
            isDelete = newFolder.delete(Folder.FolderType.HOLDS_FOLDERS);

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("delectFolder", e.getMessage());
            isDelete = false;
        }

        return isDelete;


    }

    //重命名文件夹
    public synchronized boolean renameFolder(MailAccount account, String oldFolderName, String newFoldName) {
        // Renames the folder found by oldFolderName; the local variable name aside, the result is
        // the rename outcome, and false means an exception or a refused rename.
        boolean isDelete = false;

        try {
            K9Account k9Account = getK9Account(account);
            Store k9Store = getK9Store(k9Account, account);

            k9Store.checkSettings();

            String path = oldFolderName;

            Folder newFolder = k9Store.getFolder(path);
            isDelete = newFolder.rename(Folder.FolderType.HOLDS_FOLDERS, newFoldName);

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("renameFolder", e.getMessage());
            isDelete = false;
        }

        return isDelete;


    }


    /**
     * 分页获取邮件ID
     * 此方法返回的列表中，仅id有效，其余字段之都不可用
     *
     * @param account    自定义邮件帐号
     * @param folder     自定义邮件文件夹包装类
     * @param pageAmount 当前页数邮件数量
     * @return 返回邮件ID列表
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized List<Mail> getMailsId(MailAccount account, MailFolder folder,
                                              int pageAmount) throws MessagingException {
        // Returns placeholder Mails for the newest pageAmount messages by sequence number; only
        // folderId and uid carry real values, and the other fields are defaults.
        if (account == null || folder == null || pageAmount < 1)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder<? extends Message> k9Folder = k9Store.getFolder(folder.getPath());
        long folderId = folder.getId();
        List<Mail> mails = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            // Worked example: 120 messages and pageAmount 50 give boundary 70, so sequence numbers
            // 71 to 120 are requested; with 30 messages boundary is 0 and all 1 to 30 are
            // requested.
            int pageSum = k9Folder.getMessageCount();
            if (pageSum > 0) {
                int boundary = Math.max(0, pageSum - pageAmount);
                Log.e("getMailsId", "加载" + (boundary + 1) + "到" + pageSum);
                for (String uid : k9Folder.getMessagesFetch(boundary + 1, pageSum)) {
                    uids.add(uid);
                    // Uids come back as strings and are parsed as longs, so a non-numeric uid
                    // throws NumberFormatException after the finally block closes the folder.
                    mails.add(new MailBean(-1, folderId, Long.parseLong(uid),
                            null, null, Mail.DEFAULT_SUBJECT, Mail.DEFAULT_PREVIEW,
                            Mail.DEFAULT_PLAIN, Mail.DEFAULT_HTML, null, null,
                            null, null, -1, Mail.DEFAULT_EXTRA, Mail.DEFAULT_EXCEPTION,
                            0, false, Mail.DEFAULT_DECRYPTCONTENT, Mail.DEFAULT_MAILHEADER, "0", Mail.DEFAULT_UUID, false, false, false, "1", " ", "0"));
                }
            }
        } finally {
            k9Folder.close();
        }
        Log.e("getMailsId", uids.toString());
        return mails;
    }

    /**
     * 获取邮件对应的maId
     *
     * @param account 自定义邮件帐号
     * @param folder  自定义邮件文件夹包装类
     * @param mails   有效uid的{@code Mail}
     * @return 返回有效maId的{@code Mail}
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized List<Mail> getMailsMaId(MailAccount account, MailFolder folder,
                                                List<Mail> mails)
            throws MessagingException {
        // Fills maId on each given Mail from its X-MAILID header; the same list is returned.
        if (account == null || folder == null || mails == null ||
                mails.size() < 1)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        long folderId = folder.getId();
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            List<Message> k9Messages = new ArrayList<>();
            // k9Messages is built in the same order as mails, and the next loop depends on that
            // order to pair them by index.
            for (Mail mail : mails)
                k9Messages.add(k9Folder.getMessage(Long.toString(mail.getUid())));
            for (int index = 0; index < mails.size(); index++)
                mails.get(index).setMaId(getK9Header(k9Messages.get(index), "X-MAILID"));
        } finally {
            k9Folder.close();
        }
        return mails;
    }

    /**
     * 查找邮件ID
     *
     * @param account      邮件帐号
     * @param folder       文件夹包装类
     * @param searchRange  查找范围
     * @param keywordRange 关键词范围
     * @return 返回邮件ID列表
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized List<Mail> searchMailsId(MailAccount account, MailFolder folder,
                                                 Mail.SearchRange searchRange,
                                                 String keywordRange) throws MessagingException {
        // Runs a server search in the folder and returns Mails with uid and maId filled; the other
        // fields are placeholders as in getMailsId.
        if (account == null || folder == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder<? extends Message> k9Folder = k9Store.getFolder(folder.getPath());
        // The range is set on K9MailLib as global state before the search, so it stays in effect
        // for later searches until changed; only keywordRange is passed to search.
        switch (searchRange) {
            case FULLTEXT:
                K9MailLib.setSearchRange(K9MailLib.SearchRange.FULLTEXT);
                break;
            case SENDER:
                K9MailLib.setSearchRange(K9MailLib.SearchRange.SENDER);
                break;
            case RECIPIENT:
                K9MailLib.setSearchRange(K9MailLib.SearchRange.RECIPIENT);
                break;
            case SUBJECT:
                K9MailLib.setSearchRange(K9MailLib.SearchRange.SUBJECT);
                break;
        }
        long folderId = folder.getId();
        List<Mail> mails = new ArrayList<>();
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            for (Message k9Message : k9Folder.search(keywordRange, null, null))
                mails.add(new MailBean(-1, folderId,
                        Long.parseLong(k9Message.getUid()),
                        getK9Header(k9Message, "X-MAILID"), null, Mail.DEFAULT_SUBJECT,
                        Mail.DEFAULT_PREVIEW, Mail.DEFAULT_PLAIN, Mail.DEFAULT_HTML,
                        null, null, null, null, -1,
                        Mail.DEFAULT_EXTRA, Mail.DEFAULT_EXCEPTION, 0, false,
                        Mail.DEFAULT_DECRYPTCONTENT, Mail.DEFAULT_MAILHEADER, "0", Mail.DEFAULT_UUID, false, false, false, "1", " ", "0"));
        } finally {
            k9Folder.close();
        }
        return mails;
    }

    /**
     * 此方法在线程中执行，因此要会在主线程定义{@code callback}
     *
     * @param account  邮件帐号
     * @param folder   文件夹包装类
     * @param mails    邮件列表
     * @param callback 
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     * @throws Exception          此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void getMails(MailAccount account, MailFolder folder,
                                      List<Mail> mails,
                                      MailUpdateCallback<List<Mail>> callback)
            throws Exception {
        // Loads a batch of mails in two rounds: headers and flags first, reported early through
        // callback.onRefresh, then bodies, encryption markers, calendar data and attachments
        // written into the same Mail objects.
        if (account == null || folder == null || mails == null || mails.size() < 1)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        List<Message> k9Messages = new ArrayList<>();
        for (Mail mail : mails) {
            long uid = mail.getUid();
            // Mails with uid -1 are left out of the fetch and are not updated.
            if (uid != -1)
                k9Messages.add(k9Folder.getMessage(Long.toString(uid)));
        }
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);

            FetchProfile profile = new FetchProfile();
            // Flags are fetched only when the folder supports it; otherwise updateMail reads
            // whatever flags the message objects already carry.
            if (k9Folder.supportsFetchingFlags())
                profile.add(FetchProfile.Item.FLAGS);
            profile.add(FetchProfile.Item.ENVELOPE);

            k9Folder.fetch(k9Messages, profile, null);
            for (Message k9Message : k9Messages) {
                // A message with no sent date, no internal date and no subject after the envelope
                // fetch is treated as missing on the server and removed from the caller's list.
                if (k9Message.getSentDate() == null &&
                        k9Message.getInternalDate() == null &&
                        k9Message.getSubject() == null) {
                    Mail mail = getMailFromMails(mails, Long.parseLong(k9Message.getUid()));
                    mails.remove(mail);
                    continue;
                }
                Mail mail = getMailFromMails(mails, Long.parseLong(k9Message.getUid()));
                updateMail(mail, k9Message);
            }
            // The callback sees mails that have envelope fields but no body yet; the second round
            // changes the same objects afterwards.
            if (callback != null)
                callback.onRefresh(mails);


            // Reuses the profile so the second fetch asks only for structure, which
            // collectTextParts and collectAttachments need below.
            profile.clear();
            profile.add(FetchProfile.Item.STRUCTURE);

            k9Folder.fetch(k9Messages, profile, null);
            for (Message k9Message : k9Messages) {
                Log.i("load mail by id", k9Message.getUid());
                Mail mail = getMailFromMails(mails, Long.parseLong(k9Message.getUid()));
                // Mails removed in the first round are not found here, so their messages are
                // skipped.
                if (mail == null)
                    continue;
                Set<Part> viewables = MessageExtractor.collectTextParts(k9Message);
                List<Part> HTMLviewables = new ArrayList<Part>();
                List<Part> Calenderviewables = new ArrayList<Part>();
                for (Part part : viewables) {
                    if (MimeUtility.isSameMimeType(part.getMimeType(), "text/html")) {
                        HTMLviewables.add(part);
                    }
                    if (MimeUtility.isSameMimeType(part.getMimeType(), "text/calendar")) {
                        Calenderviewables.add(part);
                    }
                }
                StringBuffer html = new StringBuffer();
                StringBuffer plain = new StringBuffer();
                StringBuffer stringCalender = new StringBuffer();

                // Calendar parts are read before HTML parts, each followed by "\n\r"; HTML parts
                // are joined with "<br/>".
                if (Calenderviewables.size() > 0) {
                    for (Part viewable : Calenderviewables) {
                        viewable.addHeader("McIsTextContent", "true");
                        k9Folder.fetchPart(k9Message, viewable, null, new DefaultBodyFactory(), null);
                        String stringhtml = MessageExtractor.getTextFromPart(viewable) + "\n\r";
                        stringCalender.append(stringhtml);
                    }
                }

                if (HTMLviewables.size() > 0) {
                    for (Part viewable : HTMLviewables) {
                        viewable.addHeader("McIsTextContent", "true");
                        k9Folder.fetchPart(k9Message, viewable, null, new DefaultBodyFactory(), null);
                        String stringhtml = MessageExtractor.getTextFromPart(viewable) + "<br/>";
                        html.append(stringhtml);
                    }
                }


                // Every text part is fetched as plain text only when there is no calendar text and
                // no HTML, so a message with only a calendar part ends with both plain and html
                // null.
                if (StringUtils.isBlank(stringCalender.toString()) && html.length() == 0) {
                    for (Part viewable : viewables) {
                        viewable.addHeader("McIsTextContent", "true");
                        k9Folder.fetchPart(k9Message, viewable, null, new DefaultBodyFactory(), null);
                        String stringplain = MessageExtractor.getTextFromPart(viewable) + "\n\r";
                        plain.append(stringplain);
                    }
                }
                // The uuid is the MD5 of the account email, so every mail of one account gets the
                // same value.
                mail.setUuid(Md5Utils.getMd5(k9Account.getEmail()));
                String jsonStringHeader = k9Message.getJsonStringHeader();
                mail.setMailHeader(jsonStringHeader);
                String stringHtml = null;
                String stringPlain = null;
                // HTML wins when present and the plain text is derived from it; otherwise the
                // gathered plain text is used and HTML is built from it.
                if (html.length() > 0) {
                    stringHtml = html.toString();
                    stringPlain = HtmlConverter.htmlToText(stringHtml);
                }
                if (plain.length() > 0) {
                    stringPlain = plain.toString();
                    if (stringHtml == null || stringHtml.length() == 0) {
                        stringHtml = HtmlConverter.textToHtml(stringPlain);
                    }
                }
                // The LAN flag is decided by the first From address only; after updateMail that is
                // the Reply-To address when one exists.
                if (mail.getFrom().size() > 0) {
                    MailAddress mailAddress = mail.getFrom().get(0);
                    boolean lanMail = MailIsLanutils.isLanMail(mailAddress.getAddress());
                    mail.setLanMail(lanMail);

                }


                // getHeader returns arrays, and the checks below test only whether each header is
                // present, apart from X-TRADEBMMAIL and X-Eyou-Has-Attach whose first value is
                // parsed.
                String[] tradebmHeader = k9Message.getHeader("X-TRADEBMMAIL");
                String[] secmail = k9Message.getHeader("X-IBC-SecMail");
                String[] hasAttchment = k9Message.getHeader("X-Eyou-Has-Attach");
                String[] Disposition_Notifications = k9Message.getHeader("Disposition-Notification-To");
                String[] secmail_type = k9Message.getHeader("X-Eyou-Encrypted-Type");
                if (Disposition_Notifications.length > 0) {
                    mail.setReceiptmail(true);
                }

                // The receipted flag is reset to false on every load, whatever it held before.
                mail.setReceiptedmailinfo(false);


                mail.setNotShowInfo("0");
                // Preview, plain and html set here can be replaced below; the later branches win
                // in this order: calendar description, encrypted notice, then the Sm9Login
                // preview.
                mail.setPreview(MailBean.parsePreview(null, stringPlain, stringHtml));
                mail.setPlain(stringPlain);
                mail.setHtml(stringHtml);
                ByteArrayInputStream inputStream;
                if (StringUtils.isNotBlank(stringCalender.toString())) {
                    mail.setMailType("1");
                    inputStream = new ByteArrayInputStream(stringCalender.toString().getBytes());
                    // The calendar text goes to the importer with the account id cast to int; an
                    // imported event supplies the calendar id and, when its description is not
                    // blank, the preview.
                    Event importStringReturnEvents = new IcsImporter(mContext).importStringReturnEvents(inputStream, (int) account.getId());
                    if (importStringReturnEvents != null) {
                        mail.setMailCalenderidString(importStringReturnEvents.getImportId());
                        mail.setPreview(StringUtils.isNotBlank(importStringReturnEvents.getDescription()) ? importStringReturnEvents.getDescription() : "");
                    } else {
                        mail.setMailCalenderidString("");
                    }

                } else {
                    mail.setMailType("0");
                    mail.setMailCalenderidString("");
                }

                // NumberUtils.toInt returns 0 for missing or non-numeric text, so only a positive
                // value yields type "5" and hides the content behind the localized notice;
                // anything else gives "1".
                if (tradebmHeader.length > 0) {
                    if (NumberUtils.toInt(tradebmHeader[0]) > 0) {
                        mail.setMailencryptType("5");
                        mail.setNotShowInfo("1");
                        mail.setPreview(mContext.getString(R.string.mail_info_encrypt));
                        mail.setPlain(mContext.getString(R.string.mail_info_encrypt));
                        mail.setHtml(mContext.getString(R.string.mail_info_encrypt));
                    } else {
                        mail.setMailencryptType("1");
                    }
                } else {
                    mail.setMailencryptType("1");
                }

                // When this flag is set, notShowInfo goes back to "0" even after the branch above
                // set "1", and the preview becomes blank spaces for LAN senders or a fixed label
                // for others.
                boolean cnooc = Sm9Login.isCnooc();
                if (cnooc) {
                    mail.setNotShowInfo("0");
                    if (mail.getFrom().size() > 0 && MailIsLanutils.isLanMail(mail.getFrom().get(0).getAddress())) {
                        mail.setPreview("   ");
                    } else {
                        mail.setPreview("外域发信");
                    }
                    if (secmail.length > 0) {
                        mail.setIsEncrypt(true);
                    }
                }

                // Presence of X-Eyou-Encrypted-Type sets type "4", overriding both "5" and "1".
                if (secmail_type.length > 0) {
                    mail.setMailencryptType("4");
                }


                mail.setDownloaded(true);
                //getmailattachements
                List<Part> attachments = MessageExtractor.collectAttachments(k9Message);
                // updateMail has just set a new empty list, so this list holds only the
                // attachments added in this loop.
                List<MailAttachment> mailAttachments = mail.getAttachments();
                long nativeAttachCount = 0;
                for (int contL = attachments.size() - 1; contL >= 0; contL--) {
                    Part attachment = attachments.get(contL);
                    AttachmentViewInfo attachInfo = AttachmentInfoExtractor.getInstance(mContext)
                            .extractAttachmentInfoForDatabase(attachment);
                    MailAttachment mailAttachment = new MailAttachmentBean();
                    mailAttachment.setSectionId(attachment.getServerExtra());
                    mailAttachment.setName(attachInfo.displayName);
                    // The size is passed through getDecodeBase64Size before it is stored.
                    mailAttachment.setSize(AttachmentUtil.getDecodeBase64Size(attachInfo.size));
                    mailAttachment.setEncoding(getK9Header(attachment, "Content-Transfer-Encoding"));
                    String cid = attachment.getContentId();
                    // An attachment whose content id is referenced as "cid:<id>" in the HTML is
                    // marked inline and is not counted; all others add one to nativeAttachCount.
                    if (stringHtml != null && stringHtml.contains("cid:" + cid)) {
                        mailAttachment.setCid(cid);
                        mailAttachment.setIsInline(true);
                    } else {
                        nativeAttachCount++;
                    }
                    mailAttachments.add(mailAttachment);
                }

                // X-Eyou-Has-Attach can force the count: a value other than 1 sets 0, and 1 keeps
                // the counted native attachments; values containing "UTF-8" are decoded first with
                // the jakarta MimeUtility decoder.
                if (hasAttchment.length > 0) {
                    if (hasAttchment[0].toString().contains("UTF-8") || hasAttchment.toString().contains("UTF-8")) {
                        // A value that is not an integer after decoding and trimming throws
                        // NumberFormatException, which leaves the method after the folder is
                        // closed.
                        if (Integer.parseInt(jakarta.mail.internet.MimeUtility.decodeText(hasAttchment[0]).trim()) != 1) {
                            mail.setAttachmentCount(0);
                        } else {
                            mail.setAttachmentCount(nativeAttachCount);
                        }
                    } else {
                        if (Integer.parseInt(hasAttchment[0].trim()) != 1) {
                            mail.setAttachmentCount(0);
                        } else {
                            mail.setAttachmentCount(nativeAttachCount);
                        }
                    }
                } else {
                    mail.setAttachmentCount(nativeAttachCount);
                }
            }
        } finally {
            k9Folder.close();
        }
    }

    /**
     * 获取邮件状态句柄
     *
     * @param account 自定义邮件帐号
     * @param folder  自定义邮件文件夹包装类
     * @param mails   有效的id列表
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void getMailsFlag(MailAccount account, MailFolder folder,
                                          List<Mail> mails)
            throws MessagingException {
        // Refreshes only the four flags of each given Mail; setChanged(true) is called only when a
        // value really differs, so callers can save just the changed mails.
        if (account == null || folder == null || mails == null || mails.size() < 1)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        List<Message> k9Messages = new ArrayList<>();
        for (Mail mail : mails) {
            long uid = mail.getUid();
            if (uid != -1)
                k9Messages.add(k9Folder.getMessage(Long.toString(uid)));
        }
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            FetchProfile profile = new FetchProfile();
            if (k9Folder.supportsFetchingFlags())
                profile.add(FetchProfile.Item.FLAGS);
            k9Folder.fetch(k9Messages, profile, null);
            for (Message k9Message : k9Messages) {
                Mail mail = getMailFromMails(mails, Long.parseLong(k9Message.getUid()));
                {
                    // SEEN is inverted because the model stores unread, e.g. a message with SEEN
                    // set gives unread false.
                    boolean flag = !k9Message.isSet(Flag.SEEN);
                    if (mail.isUnread() != flag) {
                        mail.setUnread(flag);
                        mail.setChanged(true);
                    }
                }
                {
                    boolean flag = k9Message.isSet(Flag.FLAGGED);
                    if (mail.isFlagged() != flag) {
                        mail.setFlagged(flag);
                        mail.setChanged(true);
                    }
                }
                {
                    boolean flag = k9Message.isSet(Flag.ANSWERED);
                    if (mail.isAnswered() != flag) {
                        mail.setAnswered(flag);
                        mail.setChanged(true);
                    }
                }
                {
                    boolean flag = k9Message.isSet(Flag.DELETED);
                    if (mail.isDeleted() != flag) {
                        mail.setDeleted(flag);
                        mail.setChanged(true);
                    }
                }
            }
        } finally {
            k9Folder.close();
        }
    }

    /**
     * @param account 邮件帐号
     * @param folder  文件夹包装类
     * @param mails   邮件列表{@code Mail}
     * @param flag    修改邮件状态的标记{@code Mail#Flag}
     * @param needSet 是否设置
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void setMailsFlag(MailAccount account, MailFolder folder,
                                          List<Mail> mails, Mail.Flag flag, boolean needSet)
            throws MessagingException {
        // Sets or clears one flag on a batch of messages on the server; the local Mail objects are
        // not changed here.
        if (account == null || folder == null || mails == null || mails.size() < 1)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        // Only ANSWERED, UNREAD and FLAGGED are accepted; any other value is rejected before any
        // remote work.
        if (flag != Mail.Flag.ANSWERED && flag != Mail.Flag.UNREAD && flag != Mail.Flag.FLAGGED)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        List<Message> k9Messages = new ArrayList<>();
        for (Mail mail : mails) {
            long uid = mail.getUid();
            if (uid != -1) {
                k9Messages.add(k9Folder.getMessage(Long.toString(uid)));
            } else {
                // One mail without a uid rejects the whole batch before the folder is opened, so
                // no flags are changed.
                throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
            }
        }
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            switch (flag) {
                case ANSWERED:
                    k9Folder.setFlags(k9Messages, Collections.singleton(Flag.ANSWERED), needSet);
                    break;
                case UNREAD:
                    // UNREAD maps to the SEEN flag inverted: needSet true (mark unread) clears
                    // SEEN, and false sets it.
                    k9Folder.setFlags(k9Messages, Collections.singleton(Flag.SEEN), !needSet);
                    break;
                case FLAGGED:
                    k9Folder.setFlags(k9Messages, Collections.singleton(Flag.FLAGGED), needSet);
                    break;
            }
        } finally {
            k9Folder.close();
        }
    }

    /**
     * 追加邮件
     *
     * @param account 自定义邮件帐号
     * @param folder  自定义邮件文件夹包装类
     * @param mails   待追加的{@code Mail}
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void appendMails(MailAccount account, MailFolder folder,
                                         List<Mail> mails) throws MessagingException {
        // Uploads locally built mails into a remote folder and copies the server-assigned uids
        // back into the Mail objects.
        if (account == null || folder == null || mails == null || mails.size() < 1)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        List<Message> k9Messages = new ArrayList<>();
        for (Mail mail : mails) {
            // Each message is built with type 1, which adds none of the type-specific headers in
            // createK9Message.
            Message k9Message = createK9Message(account, mail, 1);
            // The mail's chat id is used as a temporary uid so the map returned by appendMessages
            // can be keyed back to each Mail.
            k9Message.setUid(mail.getMailchatId());
            k9Message.setFlag(Flag.SEEN, true);
            k9Messages.add(k9Message);
        }
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            Map<String, String> uidMap = k9Folder.appendMessages(k9Messages);
            for (Mail mail : mails) {
                // A mail missing from the map, or with a non-numeric uid, keeps its old uid and
                // local flag.
                String uidString = uidMap.get(mail.getMailchatId());
                long uid = -1;
                try {
                    uid = Long.parseLong(uidString);
                } catch (Exception e) {
                    Log.e("appendMails", e.getLocalizedMessage());
                    uid = -1;
                }
                if (uid != -1) {
                    mail.setUid(uid);
                    mail.setLocal(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("appendMails", e.getLocalizedMessage());
        } finally {
            k9Folder.close();
        }
    }

    /**
     * Uploads a single mail built by createAppendK9Message with the given type; unlike
     * appendMails, a failure inside the upload is thrown again as a MessagingException with the
     * original message text.
     */
    public synchronized void appendMail(MailAccount account, MailFolder folder, Mail mail, int type)
            throws MessagingException {
        if (account == null || folder == null || mail == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        List<Message> k9Messages = new ArrayList<>();
        Message k9Message = createAppendK9Message(account, mail, type);
        k9Message.setUid(mail.getMailchatId());
        k9Message.setFlag(Flag.SEEN, true);
        k9Messages.add(k9Message);
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);

            // The returned map is keyed by the temporary uid set above, which is the mail's chat
            // id.
            Map<String, String> uidMap = k9Folder.appendMessages(k9Messages);

            String uidString = uidMap.get(mail.getMailchatId());
            long uid = -1;
            try {
                uid = Long.parseLong(uidString);
            } catch (Exception e) {
                Log.e("appendMails", e.getLocalizedMessage());
                uid = -1;
            }
            if (uid != -1) {
                mail.setUid(uid);
                mail.setLocal(false);
            }
        } catch (Exception e) {
            Log.e("appendMails", e.getLocalizedMessage());
            throw new MessagingException(e.getLocalizedMessage());
        } finally {
            k9Folder.close();
        }
    }

    /**
     * 移动邮件
     *
     * @param account      邮件帐号
     * @param folder       文件夹包装类
     * @param mails        邮件列表{@code Mail}
     * @param targetFolder 文件夹包装类
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void moveMails(MailAccount account, MailFolder folder,
                                       List<Mail> mails,
                                       MailFolder targetFolder)
            throws MessagingException {
        // Moves messages between two folders of the same account; every mail needs a uid or
        // nothing is moved.
        if (account == null || folder == null || mails == null || mails.size() < 1 ||
                targetFolder == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        Folder k9TargetFolder = k9Store.getFolder(targetFolder.getPath());
        List<Message> k9Messages = new ArrayList<>();
        for (Mail mail : mails) {
            long uid = mail.getUid();
            if (uid != -1) {
                k9Messages.add(k9Folder.getMessage(Long.toString(uid)));
            } else {
                throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
            }
        }
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            k9Folder.moveMessages(k9Messages, k9TargetFolder);
            // Expunge is called right after the move, while the source folder is still open.
            k9Folder.expunge();
        } finally {
            k9Folder.close();
        }
    }

    /**
     * 删除邮件
     *
     * @param account   自定义邮件帐号
     * @param folder    自定义邮件文件夹包装类
     * @param mails     有效uid的{@code Mail}
     * @param permanent 是否真删除
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void deleteMails(MailAccount account, MailFolder folder,
                                         List<Mail> mails,
                                         boolean permanent)
            throws MessagingException {
        // Deletes messages either into the account's trash folder or, with permanent true, with a
        // null trash name passed to the folder delete.
        if (account == null || folder == null || mails == null || mails.size() < 1)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        String trashFolderName;
        if (permanent)
            trashFolderName = null;
        else
            trashFolderName = account.getTrashFolder();
        List<Message> k9Messages = new ArrayList<>();
        for (Mail mail : mails) {
            long uid = mail.getUid();
            if (uid != -1) {
                k9Messages.add(k9Folder.getMessage(Long.toString(uid)));
            } else {
                throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
            }
        }
        try {
            k9Folder.open(Folder.OPEN_MODE_RW);
            // trashFolderName is null for permanent deletes and the account's trash path
            // otherwise.
            k9Folder.delete(k9Messages, trashFolderName);
            k9Folder.expunge();
        } finally {
            k9Folder.close();
        }
    }

    /**
     * 获取邮件
     *
     * @param account 自定义邮件帐号
     * @param folder  自定义邮件文件夹包装类
     * @param mail    有效的uid的{@code Mail}
     * @return 返回带有结构、信息与状态的{@code Mail}
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized Mail getMail(MailAccount account, MailFolder folder,
                                     Mail mail)
            throws Exception {
        // Single-message form of getMails: fetches envelope, flags, structure and text parts,
        // fills the given Mail in place and returns it; a uid of -1 throws.
        if (account == null || folder == null || mail == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        long uid = mail.getUid();
        if (uid != -1) {
            MimeMessage k9MimeMessage = (MimeMessage) k9Folder.getMessage(Long.toString(uid));
            try {
                k9Folder.open(Folder.OPEN_MODE_RW);
                FetchProfile profile = new FetchProfile();
                if (k9Folder.supportsFetchingFlags())
                    profile.add(FetchProfile.Item.FLAGS);
                profile.add(FetchProfile.Item.ENVELOPE);
                // Envelope and flags are fetched first, then structure, as two separate fetches on
                // the same message object.
                k9Folder.fetch(Collections.singletonList(k9MimeMessage), profile, null);
                profile.clear();
                profile.add(FetchProfile.Item.STRUCTURE);
                k9Folder.fetch(Collections.singletonList(k9MimeMessage), profile, null);
                MimeMessage k9Message = k9MimeMessage;
                // Unlike getMails there is no check for an empty envelope; updateMail runs even
                // when date and subject are missing.
                updateMail(mail, k9Message);

                Set<Part> viewables = MessageExtractor.collectTextParts(k9Message);
                List<Part> HTMLviewables = new ArrayList<Part>();
                List<Part> Calenderviewables = new ArrayList<Part>();
                for (Part part : viewables) {
                    if (MimeUtility.isSameMimeType(part.getMimeType(), "text/html")) {
                        HTMLviewables.add(part);
                    }
                    if (MimeUtility.isSameMimeType(part.getMimeType(), "text/calendar")) {
                        Calenderviewables.add(part);
                    }
                }
                StringBuffer html = new StringBuffer();
                StringBuffer plain = new StringBuffer();
                StringBuffer stringCalender = new StringBuffer();

                if (Calenderviewables.size() > 0) {
                    for (Part viewable : Calenderviewables) {
                        viewable.addHeader("McIsTextContent", "true");
                        k9Folder.fetchPart(k9Message, viewable, null, new DefaultBodyFactory(), null);
                        String stringhtml = MessageExtractor.getTextFromPart(viewable) + "\n\r";
                        stringCalender.append(stringhtml);
                    }
                }

                if (HTMLviewables.size() > 0) {
                    for (Part viewable : HTMLviewables) {
                        viewable.addHeader("McIsTextContent", "true");
                        k9Folder.fetchPart(k9Message, viewable, null, new DefaultBodyFactory(), null);
                        String stringhtml = MessageExtractor.getTextFromPart(viewable) + "<br/>";
                        html.append(stringhtml);
                    }
                }


                // Same fallback as in getMails: plain text is gathered from all text parts only
                // when there is no calendar text and no HTML.
                if (StringUtils.isBlank(stringCalender.toString()) && html.length() == 0) {
                    for (Part viewable : viewables) {
                        viewable.addHeader("McIsTextContent", "true");
                        k9Folder.fetchPart(k9Message, viewable, null, new DefaultBodyFactory(), null);
                        String stringplain = MessageExtractor.getTextFromPart(viewable) + "\n\r";
                        plain.append(stringplain);
                    }
                }
                // The uuid is the MD5 of the account email, the same value for every mail of the
                // account.
                mail.setUuid(Md5Utils.getMd5(k9Account.getEmail()));
                String jsonStringHeader = k9Message.getJsonStringHeader();
                mail.setMailHeader(jsonStringHeader);
                String stringHtml = null;
                String stringPlain = null;
                if (html.length() > 0) {
                    stringHtml = html.toString();
                    stringPlain = HtmlConverter.htmlToText(stringHtml);
                }
                if (plain.length() > 0) {
                    stringPlain = plain.toString();
                    if (stringHtml == null || stringHtml.length() == 0) {
                        stringHtml = HtmlConverter.textToHtml(stringPlain);
                    }
                }
                if (mail.getFrom().size() > 0) {
                    MailAddress mailAddress = mail.getFrom().get(0);
                    boolean lanMail = MailIsLanutils.isLanMail(mailAddress.getAddress());
                    mail.setLanMail(lanMail);
                }
                String[] tradebmHeader = k9Message.getHeader("X-TRADEBMMAIL");
                String[] secmail = k9Message.getHeader("X-IBC-SecMail");
                String[] hasAttchment = k9Message.getHeader("X-Eyou-Has-Attach");
                String[] Disposition_Notifications = k9Message.getHeader("Disposition-Notification-To");
                String[] secmail_type = k9Message.getHeader("X-Eyou-Encrypted-Type");

                // A Disposition-Notification-To header marks the mail as asking for a read
                // receipt.
                if (Disposition_Notifications.length > 0) {
                    mail.setReceiptmail(true);
                }
                mail.setReceiptedmailinfo(false);
                mail.setNotShowInfo("0");

                mail.setPreview(MailBean.parsePreview(null, stringPlain, stringHtml));
                mail.setPlain(stringPlain);
                mail.setHtml(stringHtml);
                ByteArrayInputStream inputStream;
                // Mail type "1" marks a calendar mail and "0" all others; the calendar id is an
                // empty string when nothing is imported.
                if (StringUtils.isNotBlank(stringCalender.toString())) {
                    mail.setMailType("1");
                    inputStream = new ByteArrayInputStream(stringCalender.toString().getBytes());
                    Event importStringReturnEvents = new IcsImporter(mContext).importStringReturnEvents(inputStream, (int) account.getId());
                    if (importStringReturnEvents != null) {
                        mail.setMailCalenderidString(importStringReturnEvents.getImportId());
                        mail.setPreview(StringUtils.isNotBlank(importStringReturnEvents.getDescription()) ? importStringReturnEvents.getDescription() : "");
                    } else {
                        mail.setMailCalenderidString("");
                    }

                } else {
                    mail.setMailType("0");
                    mail.setMailCalenderidString("");
                }

                // Same override order as getMails: a positive X-TRADEBMMAIL value hides the
                // content, the Sm9Login branch then resets notShowInfo and the preview, and
                // X-Eyou-Encrypted-Type forces type "4".
                if (tradebmHeader.length > 0) {
                    if (NumberUtils.toInt(tradebmHeader[0]) > 0) {
                        mail.setMailencryptType("5");
                        mail.setNotShowInfo("1");
                        mail.setPreview(mContext.getString(R.string.mail_info_encrypt));
                        mail.setPlain(mContext.getString(R.string.mail_info_encrypt));
                        mail.setHtml(mContext.getString(R.string.mail_info_encrypt));
                    } else {
                        mail.setMailencryptType("1");
                    }
                } else {
                    mail.setMailencryptType("1");
                }

                boolean cnooc = Sm9Login.isCnooc();
                if (cnooc) {
                    mail.setNotShowInfo("0");
                    if (mail.getFrom().size() > 0 && MailIsLanutils.isLanMail(mail.getFrom().get(0).getAddress())) {
                        mail.setPreview("   ");
                    } else {
                        mail.setPreview("外域发信");
                    }
                    if (secmail.length > 0) {
                        mail.setIsEncrypt(true);
                    }
                }

                if (secmail_type.length > 0) {
                    mail.setMailencryptType("4");
                }

                mail.setDownloaded(true);
                //getmailattachements
                List<Part> attachments = MessageExtractor.collectAttachments(k9Message);
                List<MailAttachment> mailAttachments = mail.getAttachments();
                long nativeAttachCount = 0;
                // Attachments are added last to first; those referenced by "cid:" in the HTML are
                // inline and left out of the count.
                for (int contL = attachments.size() - 1; contL >= 0; contL--) {
                    Part attachment = attachments.get(contL);
                    AttachmentViewInfo attachInfo = AttachmentInfoExtractor.getInstance(mContext)
                            .extractAttachmentInfoForDatabase(attachment);
                    MailAttachment mailAttachment = new MailAttachmentBean();
                    mailAttachment.setSectionId(attachment.getServerExtra());
                    mailAttachment.setName(attachInfo.displayName);
                    mailAttachment.setSize(AttachmentUtil.getDecodeBase64Size(attachInfo.size));
                    mailAttachment.setEncoding(getK9Header(attachment, "Content-Transfer-Encoding"));
                    String cid = attachment.getContentId();
                    if (stringHtml != null && stringHtml.contains("cid:" + cid)) {
                        mailAttachment.setCid(cid);
                        mailAttachment.setIsInline(true);
                    } else {
                        nativeAttachCount++;
                    }
                    mailAttachments.add(mailAttachment);
                }

                // The header value is decoded when it contains "UTF-8"; a value other than 1
                // forces the attachment count to 0.
                if (hasAttchment.length > 0) {
                    if (hasAttchment[0].toString().contains("UTF-8") || hasAttchment.toString().contains("UTF-8")) {
                        if (Integer.parseInt(jakarta.mail.internet.MimeUtility.decodeText(hasAttchment[0]).trim()) != 1) {
                            mail.setAttachmentCount(0);
                        } else {
                            mail.setAttachmentCount(nativeAttachCount);
                        }
                    } else {
                        if (Integer.parseInt(hasAttchment[0].trim()) != 1) {
                            mail.setAttachmentCount(0);
                        } else {
                            mail.setAttachmentCount(nativeAttachCount);
                        }
                    }
                } else {
                    mail.setAttachmentCount(nativeAttachCount);
                }
            } finally {
                k9Folder.close();
            }
            return mail;
        } else {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
    }

    /**
     * Fetches only the structure and copies section ids and transfer encodings onto attachments
     * the Mail already holds, so getAttachment can download them later.
     */
    public synchronized Mail getMailStructure(MailAccount account, MailFolder folder,
                                              Mail mail)
            throws MessagingException {
        if (account == null || folder == null || mail == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        long uid = mail.getUid();
        if (uid != -1) {
            Message k9Message = k9Folder.getMessage(Long.toString(uid));
            try {
                k9Folder.open(Folder.OPEN_MODE_RW);
                FetchProfile profile = new FetchProfile();
                profile.add(FetchProfile.Item.STRUCTURE);
                k9Folder.fetch(Collections.singletonList(k9Message), profile, null);
                List<? extends Part> k9Attachments = MessageExtractor.collectAttachments(k9Message);
                List<MailAttachment> mailAttachments = mail.getAttachments();
                for (Part k9Attachment : k9Attachments) {
                    AttachmentViewInfo attachviewinfo = AttachmentInfoExtractor.getInstance(mContext)
                            .extractAttachmentInfoForDatabase(k9Attachment);
                    String name = attachviewinfo.displayName;
                    String cid = k9Attachment.getContentId();
                    // Without a content id the display name is used as the cid, so a match can be
                    // made either way.
                    if (cid == null || cid.length() == 0)
                        cid = name;
                    for (MailAttachment mailAttachment : mailAttachments) {
                        // The first local attachment matching by name or cid gets the server
                        // section id; server attachments with no match are ignored.
                        if (name.equals(mailAttachment.getName()) ||
                                cid.equals(mailAttachment.getCid())) {
                            mailAttachment.setSectionId(k9Attachment.getServerExtra());
                            mailAttachment.setEncoding(getK9Header(k9Attachment,
                                    "Content-Transfer-Encoding"));
                            break;
                        }
                    }
                }
            } finally {
                k9Folder.close();
            }
            return mail;
        } else {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
    }

    /**
     * Saves the raw message to an .eml file through fetchEml, passing the uid as a string and the
     * subject for naming.
     */
    public synchronized void getEml(MailAccount account, MailFolder folder,
                                    Mail mail)
            throws MessagingException {
        if (account == null || folder == null || mail == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        long uid = mail.getUid();
        if (uid != -1) {
            Message k9Message = k9Folder.getMessage(Long.toString(uid));
            try {
                k9Folder.open(Folder.OPEN_MODE_RW);
                FetchProfile profile = new FetchProfile();
                profile.add(FetchProfile.Item.X_EML);
                String subject = mail.getSubject();
                if (StringUtils.isNotBlank(subject)) {
                    // Path-unsafe characters become underscores, e.g. subject "Re: a/b" becomes
                    // "Re_ a_b"; a blank subject is passed unchanged.
                    subject = subject.replace(":", "_").replace("/", "_").replace("\\", "_");
                }
                k9Folder.fetchEml(k9Message, "" + mail.getUid(), subject);
            } finally {
                k9Folder.close();
            }
        } else {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
    }

    /**
     * 下载文件
     * 此操作耗时，需在线程中运行
     *
     * @param account  邮件帐号
     * @param folder   文件夹
     * @param mail     邮件
     * @param file2save 将附件保存到这个文件夹中
     * @param mailCallBack 下载回调类
     * @return MailAttachment
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized MailAttachment getAttachment(MailAccount account, MailFolder folder,
                                                     Mail mail, MailAttachment attachment,
                                                     File file2save, MailProgressCallback<MailAttachment> mailCallBack)
            throws MessagingException {
        // Downloads one attachment part into file2save and records the saved path; the attachment
        // must carry a section id from getMails, getMail or getMailStructure.
        if (account == null || folder == null || mail == null ||
                attachment == null || file2save == null) {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        K9Account k9Account = getK9Account(account);
        Store k9Store = getK9Store(k9Account, account);
        Folder k9Folder = k9Store.getFolder(folder.getPath());
        long uid = mail.getUid();
        if (uid != -1) {
            Message k9Message = k9Folder.getMessage(Long.toString(uid));
            String sectionId = attachment.getSectionId();
            if (sectionId != MailAttachment.DEFAULT_SECTION_ID) {
                // A bare MIME part carrying only the section id and encoding tells fetchPart which
                // server section to fetch; the body it gets is decoded below.
                Part k9Attachment = new MimeBodyPart();
                k9Attachment.setServerExtra(sectionId);
                k9Attachment.setHeader("Content-Transfer-Encoding", attachment.getEncoding());
                k9Attachment.setHeader("Content-Type", "*/*");
                try {
                    k9Folder.open(Folder.OPEN_MODE_RW);
                    k9Folder.fetchPart(k9Message, k9Attachment, null,
                            new DefaultBodyFactory(), new ProgressCallback() {
                                @Override
                                public void onProgress(int i) {
                                    if (mailCallBack != null)
                                        mailCallBack.onProgress(i);

                                }

                                @Override
                                public boolean isCanceled() {
                                    if (mailCallBack != null) {
                                        return mailCallBack.isCanceled();
                                    }
                                    return false;
                                }

                                @Override
                                public void setCanceled(boolean canceled) {
                                    if (mailCallBack != null) {
                                        mailCallBack.setCanceled(canceled);
                                    }
                                }
                            });

                    File saveFile = null;
                    try {
                        // For this one channel the file keeps the attachment name and must resolve
                        // inside file2save; every other channel gets a random UUID name, so the
                        // original name is not used on disk.
                        if (SystemTool.getChannel(mContext).equals("ccb")) {
                            saveFile = new File(file2save, attachment.getName());
                            if (!isInsideDirectory(file2save, saveFile)) {
                                throw new IOException("attachment name outside target directory");
                            }
                        } else {
                            saveFile = new File(file2save, UUID.randomUUID().toString());
                        }
                        FileOutputStream output = new FileOutputStream(saveFile);
                        InputStream input = null;
                        boolean copied = false;
                        try {
                            // Decoding follows the stored encoding: base64 and quoted-printable
                            // get decoding streams, and any other value copies the body bytes as
                            // they are.
                            if ("base64".equalsIgnoreCase(attachment.getEncoding())) {
                                input = new Base64InputStream(k9Attachment.getBody().getInputStream());
                            } else if ("quoted-printable".equalsIgnoreCase(attachment.getEncoding())) {
                                input = new QuotedPrintableInputStream(k9Attachment.getBody().getInputStream());
                            } else {
                                input = k9Attachment.getBody().getInputStream();
                            }
                            IOUtils.copy(input, output);
                            output.flush();
                            copied = true;
                        } finally {
                            output.close();
                            if (input != null)
                                input.close();
                            // A failed copy removes the partial file, so only complete downloads
                            // remain on disk.
                            if (!copied)
                                saveFile.delete();
                        }
                    } catch (Exception e) {
                        Log.e("getAttachment", e.getLocalizedMessage());
                        throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
                    }
                    // The path and downloaded flag are set only after the copy succeeded.
                    attachment.setPath(saveFile.getPath());
                    attachment.setIsDownloaded(true);
                } finally {
                    k9Folder.close();
                }
            } else {
                throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
            }
        } else {
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        }
        return attachment;
    }

    /**
     * Opens the file as a stream and logs times before and after; returns null when the file
     * cannot be opened, and the caller must close the stream.
     */
    public static InputStream getInputStreamByUrl(File file) {
        InputStream is = null;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Date dateStart = new Date(System.currentTimeMillis());
            String start = dateFormat.format(dateStart);
            Log.i("getInputStreamByUrl", "getInputStreamByUrl 开始== > " + start);

            is = new FileInputStream(file);

            // 记录保存结束的时间
            SimpleDateFormat leaveTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Date dateEnd = new Date(System.currentTimeMillis());
            String end = leaveTime.format(dateEnd);
            Log.i("getInputStreamByUrl", "getInputStreamByUrle 结束== > " + end);
        } catch (IOException e) {
            Log.i("getInputStreamByUrl  e", e.toString());
        }

        return is;
    }

    /**
     * 发送邮件
     * 此操作耗时，需在线程中运行
     *
     * @param account  用户邮箱
     * @param mail     待发送邮件
     * @param callback 发送回调
     * @throws MessagingException 此异常中包含了错误状态码{@code MessagingException#getExceptionCode}
     */
    public synchronized void sendMail(MailAccount account, Mail mail,
                                      int secureType,
                                      ProgressCallback callback)
            throws MessagingException {
        // Builds the MIME message and sends it over the cached SMTP transport; secureType 4 first
        // replaces it with an encrypted message parsed from an .eml file.
        if (account == null || mail == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);

        MimeMessage mimeMessage = null;     //此为封装邮件的对象
        Log.d("LogCollector", "[" + mail.getSubject() + "] ready to send");


        MimeMessage k9Message = (MimeMessage) createK9Message(account, mail, secureType);

        if (secureType == 4) {

            try {
                // The encryption helper returns the path of the encrypted .eml, which is parsed
                // back into a message below.
                String encEmlPath = MailPathEmlUtils.getInstance(mContext).encryptWithZDMPath(secureType, k9Message, mail.getSubject() + "_plain.eml", mail.getSubject() + "_cipher.eml");
                File file = new File(encEmlPath);
                InputStream emlInput = getInputStreamByUrl(file);
                try {
                    mimeMessage = MimeMessage.parseMimeMessage(emlInput, true);
                } finally {
                    IOUtils.closeQuietly(emlInput);
                }
                // The parsed message gets its size, sender, original sent date and all three
                // recipient lists set again from the account and mail, and the temporary file is
                // then deleted.
                mimeMessage.setmSize(file.length());
                mimeMessage.setFrom(new Address(account.getEmail(), account.getName()));
                mimeMessage.setSentDate(k9Message.getSentDate(), true); //保留原邮件的发送日期
                mimeMessage.setRecipients(Message.RecipientType.TO, convertToK9Addresses(mail.getTo()));
                mimeMessage.setRecipients(Message.RecipientType.CC, convertToK9Addresses(mail.getCc()));
                mimeMessage.setRecipients(Message.RecipientType.BCC, convertToK9Addresses(mail.getBcc()));

                file.delete();

            } catch (Exception e) {
                e.printStackTrace();
                // On an encryption failure the progress callback is marked canceled and the error
                // is logged.
                callback.setCanceled(true);
                Log.e("LogCollector", "邮件加密失败");
            }
        }

        K9Account k9Account = getK9Account(account);
        Transport k9Transport = getK9Transport(k9Account, account);
        try {
            // The parsed encrypted message replaces the one built from the mail when one was
            // produced.
            if (mimeMessage != null) {
                k9Message = mimeMessage;
            }
            k9Transport.sendMessage(k9Message, callback);
            Log.i("LogCollector", "[" + mail.getSubject() + "] send successful");
        } finally {
            k9Transport.close();
            Log.i("LogCollector", "[" + mail.getSubject() + "] send finished");
        }
    }

    /**
     * Returns the cached K9Account for the email, creating one on first use; a cached one keeps
     * the URIs built when it was created until renewK9Account replaces it.
     */
    private synchronized K9Account getK9Account(MailAccount account)
            throws MessagingException {
        if (account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = mK9Accounts.get(account.getEmail());
        if (k9Account == null)
            k9Account = renewK9Account(account);
        return k9Account;
    }

    /**
     * Rebuilds both server URIs from the account's current settings with the same security mapping
     * as the K9Account constructor; unknown security values map to NONE.
     */
    private void resetUrl(K9Account k9Account, MailAccount account) {
        ConnectionSecurity connectionSecurity;
        switch (account.getImapSecurity()) {
            case NONE:
                connectionSecurity = ConnectionSecurity.NONE;
                break;
            case SSL:
                connectionSecurity = ConnectionSecurity.SSL_TLS_REQUIRED;
                break;
            case STARTTLS:
                connectionSecurity = ConnectionSecurity.STARTTLS_REQUIRED;
                break;
            default:
                connectionSecurity = ConnectionSecurity.NONE;
                break;
        }
        k9Account.mStoreUri = RemoteStore.createStoreUri(new ServerSettings(ServerSettings.Type.IMAP,
                account.getImapServer(), account.getImapPort(),
                connectionSecurity, AuthType.PLAIN, account.getEmail(),
                account.getPassword(), null));
        switch (account.getSmtpSecurity()) {
            case NONE:
                connectionSecurity = ConnectionSecurity.NONE;
                break;
            case SSL:
                connectionSecurity = ConnectionSecurity.SSL_TLS_REQUIRED;
                break;
            case STARTTLS:
                connectionSecurity = ConnectionSecurity.STARTTLS_REQUIRED;
                break;
            default:
                connectionSecurity = ConnectionSecurity.NONE;
                break;
        }
        k9Account.mTransportUri = Transport.createTransportUri(new ServerSettings(ServerSettings.Type.SMTP,
                account.getSmtpServer(), account.getSmtpPort(),
                connectionSecurity, AuthType.PLAIN, account.getEmail(),
                account.getPassword(), null));
    }

    /**
     * Always builds a new K9Account from the current settings and replaces any cached one for that
     * email.
     */
    private synchronized K9Account renewK9Account(MailAccount account)
            throws MessagingException {
        if (account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        K9Account k9Account = new K9Account(account);
        mK9Accounts.put(account.getEmail(), k9Account);
        return k9Account;
    }

    /**
     * Removes the cached account for the email and returns it, or null when none was cached.
     */
    private synchronized K9Account removeK9Account(MailAccount account)
            throws MessagingException {
        if (account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        return mK9Accounts.remove(account.getEmail());
    }

    /**
     * A cached store is reused with the account's current password pushed in on every call, so a
     * password change works without rebuilding the store.
     */
    private synchronized Store getK9Store(K9Account k9Account, MailAccount account)
            throws MessagingException {
        if (k9Account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        Store k9Store = mK9Stores.get(k9Account.getEmail());
        if (k9Store == null) {
            k9Store = renewK9Store(k9Account);
        } else {
            k9Store.resetPassWord(account.getPassword());
        }
        return k9Store;
    }

    /**
     * Removes RemoteStore's own instance for this config first, so getInstance builds a store from
     * the current URI instead of returning an old one.
     */
    private synchronized Store renewK9Store(K9Account k9Account)
            throws MessagingException {
        if (k9Account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        RemoteStore.removeInstance(k9Account);
        Store k9Store = RemoteStore.getInstance(mContext, k9Account);
        mK9Stores.put(k9Account.getEmail(), k9Store);
        return k9Store;
    }

    /**
     * Clears the store from both RemoteStore and the local cache; returns the cached store or
     * null.
     */
    private synchronized Store removeK9Store(K9Account k9Account)
            throws MessagingException {
        if (k9Account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        RemoteStore.removeInstance(k9Account);
        return mK9Stores.remove(k9Account.getEmail());
    }

    /**
     * Same caching as getK9Store: a cached transport gets the current password on each use,
     * otherwise a new one is built and cached.
     */
    private synchronized Transport getK9Transport(K9Account k9Account, MailAccount account)
            throws MessagingException {
        if (k9Account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        Transport k9Transport = mK9Transports.get(k9Account.getEmail());
        if (k9Transport == null) {
            k9Transport = renewK9Transport(k9Account);
        } else {
            k9Transport.resetPassword(account.getPassword());
        }
        return k9Transport;
    }

    private synchronized Transport renewK9Transport(K9Account k9Account)
            throws MessagingException {
        if (k9Account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        // The transport comes from TransportProvider for this config and replaces any cached
        // entry.
        Transport k9Transport = TransportProvider.getInstance().getTransport(mContext, k9Account);
        mK9Transports.put(k9Account.getEmail(), k9Transport);
        return k9Transport;
    }

    /**
     * Removes only the local cache entry; the transport is not closed here.
     */
    private synchronized Transport removeK9Transport(K9Account k9Account)
            throws MessagingException {
        if (k9Account == null)
            throw new MessagingException(ERROR_ILLEGAL_PARAMETER);
        return mK9Transports.remove(k9Account.getEmail());
    }

    /**
     * Builds a message for appending to a folder; compared with createK9Message it adds no
     * X-VMAIL-ID, User-Agent or X-Eyou-Has-Attach headers, and type 4 writes the type number
     * itself into X-Eyou-Encrypted-Type.
     */
    private static Message createAppendK9Message(MailAccount account,
                                                 Mail mail,
                                                 int type)
            throws MessagingException {
        MimeMessage k9Message = new MimeMessage();
        // The sent date comes from the mail, so appended copies keep their original date.
        k9Message.addSentDate(mail.getDate(), true);
        k9Message.setFrom(new Address(account.getEmail(), account.getName()));
        k9Message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(mail.getTo()));
        k9Message.setRecipients(Message.RecipientType.CC, convertToK9Addresses(mail.getCc()));
        k9Message.setRecipients(Message.RecipientType.BCC, convertToK9Addresses(mail.getBcc()));
        k9Message.setSubject(mail.getSubject());
        if (StringUtils.isBlank(mail.getMessageId()) == false) {
            k9Message.setHeader("Message-ID", mail.getMessageId());
        }
        if (StringUtils.isBlank(mail.getReferences()) == false) {
            k9Message.setHeader("References", mail.getReferences());
        }
        switch (type) {
            case 4:
                k9Message.setHeader("X-Eyou-Encrypted-Type", "" + type);
                break;
            case 5:
                k9Message.setHeader("X-TRADEBMMAIL", "1");
                break;
        }
        BoundaryGenerator boundaryGenerator = BoundaryGenerator.getInstance();
        // The body is multipart/alternative with the plain part before the HTML part.
        MimeMultipart alternativePart = new MimeMultipart(boundaryGenerator.generateBoundary());
        alternativePart.setSubType("alternative");
        String html = mail.getHtml();
        String plain = mail.getPlain();
        // Simplest first: readers show the last alternative they support.
        alternativePart.addBodyPart(new MimeBodyPart(new TextBody(plain), "text/plain"));
        alternativePart.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
        List<MailAttachment> mailAttachments = mail.getAttachments();
        if (mailAttachments != null && mailAttachments.size() > 0) {
            // With attachments, the alternative part becomes the first part of a multipart/mixed
            // and the attachments follow it; without them the alternative part is the whole body.
            MimeMultipart mixedPart = new MimeMultipart(boundaryGenerator.generateBoundary());
            mixedPart.addBodyPart(new MimeBodyPart(alternativePart));
            addAttachmentsToK9Message(mixedPart, mailAttachments);
            MimeMessageHelper.setBody(k9Message, mixedPart);
        } else {
            MimeMessageHelper.setBody(k9Message, alternativePart);
        }
        return k9Message;
    }

    /**
     * Builds the outgoing MIME message from a Mail: addresses, subject, threading headers, the
     * chat id, the type markers for 4 and 5, an attachment indicator, then the same alternative or
     * mixed body as createAppendK9Message.
     */
    private static Message createK9Message(MailAccount account, Mail mail,
                                           int type)
            throws MessagingException {
        MimeMessage k9Message = new MimeMessage();
        k9Message.addSentDate(mail.getDate(), true);
        k9Message.setFrom(new Address(account.getEmail(), account.getName()));
        k9Message.setRecipients(Message.RecipientType.TO, convertToK9Addresses(mail.getTo()));
        k9Message.setRecipients(Message.RecipientType.CC, convertToK9Addresses(mail.getCc()));
        k9Message.setRecipients(Message.RecipientType.BCC, convertToK9Addresses(mail.getBcc()));
        k9Message.setSubject(mail.getSubject());
        if (StringUtils.isBlank(mail.getMessageId()) == false) {
            k9Message.setHeader("Message-ID", mail.getMessageId());
        }
        if (StringUtils.isBlank(mail.getReferences()) == false) {
            k9Message.setHeader("References", mail.getReferences());
        }
        // The chat id is written as X-VMAIL-ID, which updateMail reads back into mailchatId when
        // the message is loaded.
        if (StringUtils.isBlank(mail.getMailchatId()) == false) {
            k9Message.setHeader("X-VMAIL-ID", mail.getMailchatId());
        }
        k9Message.setHeader("User-Agent", "VMAIL");
        // Type 4 adds five fixed marker headers and type 5 adds X-TRADEBMMAIL; any other type adds
        // none.
        if (type == 4) {
            k9Message.setHeader("X-Eyou-Encrypted-Type", "1");
            k9Message.setHeader("X-Encrypt-Type", "1");
            k9Message.setHeader("X-Eyou-Secure-Mail", "1");
            k9Message.setHeader("X-Eyou-Is-Onercpt", "0");
            k9Message.setHeader("X-Imptype-Secure", "ibc");
        }
        if (type == 5) {
            k9Message.setHeader("X-TRADEBMMAIL", "1");
        }
        // The header records only whether the attachment count is above zero, as "1" or "0";
        // readers parse the same header when loading mail.
        if (mail.getAttachmentCount() > 0) {
            k9Message.setHeader("X-Eyou-Has-Attach", "1");
        } else {
            k9Message.setHeader("X-Eyou-Has-Attach", "0");
        }
        BoundaryGenerator boundaryGenerator = BoundaryGenerator.getInstance();
        MimeMultipart alternativePart = new MimeMultipart(boundaryGenerator.generateBoundary());
        alternativePart.setSubType("alternative");
        String html = mail.getHtml();
        String plain = mail.getPlain();
        // Simplest first: readers show the last alternative they support.
        alternativePart.addBodyPart(new MimeBodyPart(new TextBody(plain), "text/plain"));
        alternativePart.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
        List<MailAttachment> mailAttachments = mail.getAttachments();
        if (mailAttachments != null && mailAttachments.size() > 0) {
            MimeMultipart mixedPart = new MimeMultipart(boundaryGenerator.generateBoundary());
            mixedPart.addBodyPart(new MimeBodyPart(alternativePart));
            addAttachmentsToK9Message(mixedPart, mailAttachments);
            MimeMessageHelper.setBody(k9Message, mixedPart);
        } else {
            MimeMessageHelper.setBody(k9Message, alternativePart);
        }
        return k9Message;
    }

    /**
     * 给邮件body添加附件
     *
     * @param messageBody  添加了文本内容的body
     * @param attachments  附件列表
     * @throws MessagingException 添加异常将会抛出
     */
    private static void addAttachmentsToK9Message(MimeMultipart messageBody,
                                                  List<MailAttachment> attachments) throws MessagingException {
        // Adds one MIME part per attachment, reading its bytes from the local file path through
        // TempFileBody.
        for (MailAttachment attachment : attachments) {
            String name = attachment.getName();
            String type = MimeUtility.getMimeTypeByExtension(name);
            // Types under message/ are sent as application/octet-stream, so an attached message
            // goes as opaque bytes.
            if (MimeUtil.isMessage(type)) {
                type = "application/octet-stream";
            }
            TempFileBody body = new TempFileBody(attachment.getPath());
            MimeBodyPart bodyPart = new MimeBodyPart(body);
            // Only inline attachments get a Content-ID, so the HTML can reference them by "cid:".
            if (attachment.isInline())
                bodyPart.addHeader("Content-ID", attachment.getCid());
            // The file name is RFC 2047 encoded only when needed, and the same encoded name
            // appears in Content-Type and Content-Disposition.
            bodyPart.addHeader(
                    "Content-Type",
                    String.format("%s;\r\n name=\"%s\"",
                            type,
                            EncoderUtil.encodeIfNecessary(name,
                                    EncoderUtil.Usage.WORD_ENTITY, 7)));
            // The transfer encoding is chosen from the MIME type.
            bodyPart.setEncoding(MimeUtility.getEncodingforType(type));
            bodyPart.addHeader(
                    "Content-Disposition",
                    String.format("attachment;\r\n filename=\"%s\";\r\n size=%d",
                            EncoderUtil.encodeIfNecessary(name,
                                    EncoderUtil.Usage.WORD_ENTITY, 7),
                            attachment.getSize()));

            messageBody.addBodyPart(bodyPart);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the check, e.g. dir "/d/att" and name
     * "../x" resolve to "/d/x", which does not start with "/d/att/".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/d/attic/x" from matching the prefix
        // "/d/att".
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Keeps list order and pairs each address with its display name; an empty list gives an empty
     * array.
     */
    private static Address[] convertToK9Addresses(List<MailAddress> mailAddresses) {
        int len = mailAddresses.size();
        Address[] k9Addresses = new Address[len];
        for (int index = 0; index < len; index++) {
            MailAddress mailAddress = mailAddresses.get(index);
            k9Addresses[index] = new Address(mailAddress.getAddress(), mailAddress.getName());
        }
        return k9Addresses;
    }

    /**
     * Returns the first non-null, non-empty value of the header, or null when the header is absent
     * or all its values are empty.
     */
    private static String getK9Header(Part k9Part, String key) {
        String header = null;
        String[] headers = k9Part.getHeader(key);
        if (headers != null) {
            for (String header_ : headers) {
                if (header_ != null && header_.length() > 0) {
                    header = header_;
                    break;
                }
            }
        }
        return header;
    }

    /**
     * Exact path match; the first folder with that path is returned, or null.
     */
    private static MailFolder getMailFolderFromMailFolders(List<MailFolder> mailFolders, String path) {
        for (MailFolder mailFolder : mailFolders)
            if (mailFolder.getPath().equals(path))
                return mailFolder;
        return null;
    }

    /**
     * A uid of -1 never matches, so mails without a uid cannot be found.
     */
    private static Mail getMailFromMails(List<Mail> mails, long uid) {
        if (uid != -1)
            for (Mail mail : mails)
                if (uid == mail.getUid())
                    return mail;
        return null;
    }

    /**
     * Lookup by maId; a null or empty maId never matches.
     */
    private static Mail getMailFromMails(List<Mail> mails, String maId) {
        if (maId != null && maId.length() > 0)
            for (Mail mail : mails)
                if (maId.equals(mail.getMaId()))
                    return mail;
        return null;
    }

    /**
     * Copies envelope data and flags from a library message into a Mail; the attachment list is
     * replaced by a new empty list, so repeated calls do not add up.
     */
    private static void updateMail(Mail mail, Message message) {
        mail.setUid(Long.parseLong(message.getUid()));
        // The server internal date is preferred, then the sent date, then the current time, so the
        // mail always has a date.
        Date date = message.getInternalDate();
        if (date == null)
            date = message.getSentDate();
        if (date == null) {
            Log.e(TAG, "No date info");
            date = new Date();
        }
        mail.setDate(date);
        mail.setSubject(message.getSubject());
        Address[] toAddress = message.getRecipients(Message.RecipientType.TO);
        Address[] ccAddress = message.getRecipients(Message.RecipientType.CC);
        Address[] bccAddress = message.getRecipients(Message.RecipientType.BCC);
        mail.setTo(MailBean.parseAddresses(convertK9AddressesToStrings(toAddress)));
        mail.setCc(MailBean.parseAddresses(convertK9AddressesToStrings(ccAddress)));
        mail.setBcc(MailBean.parseAddresses(convertK9AddressesToStrings(bccAddress)));
        // When a Reply-To header is present its addresses are stored as the sender instead of
        // From.
        if (StringUtils.isBlank(getK9Header(message, "Reply-To"))) {
            mail.setFrom(MailBean.parseAddresses(convertK9AddressesToStrings(message.getFrom())));
        } else {
            mail.setFrom(MailBean.parseAddresses(convertK9AddressesToStrings(message.getReplyTo())));
        }

        mail.setMessageId(getK9Header(message, "Message-ID"));
        mail.setReferences(getK9Header(message, "References"));
        // X-VMAIL-ID is read back as the chat id, matching the header createK9Message writes.
        mail.setMailchatId(getK9Header(message, "X-VMAIL-ID"));
        mail.setAttachments(new ArrayList<MailAttachment>());

        mail.setUnread(!message.isSet(Flag.SEEN));
        mail.setFlagged(message.isSet(Flag.FLAGGED));
        mail.setAnswered(message.isSet(Flag.ANSWERED));
        mail.setDeleted(message.isSet(Flag.DELETED));
    }

    /**
     * Each address is turned into its string form for MailBean.parseAddresses; a null array would
     * throw here.
     */
    private static List<String> convertK9AddressesToStrings(Address[] k9Addresses) {
        List<String> mailAddresses = new ArrayList<>();
        for (Address k9Address : k9Addresses)
            mailAddresses.add(k9Address.toString());
        return mailAddresses;
    }

    /**
     * StoreConfig adapter that gives the library the IMAP and SMTP URIs and folder names for one
     * account; the library fills the folder fields through the setters, and the other options
     * return fixed values.
     */
    private class K9Account implements StoreConfig {

        private String mEmail;
        private String mInboxFolder;
        private String mDraftFolder;
        private String mSentFolder;
        private String mOutboxFolder;
        private String mTrashFolder;
        private String mSpamFolder;
        private String mArchiveFolder;
        private String mAutoExpandFolder;
        private String mStoreUri;
        private String mTransportUri;

        /**
         * Maps the account's IMAP and SMTP security settings to library values, with anything
         * unknown falling back to NONE, and builds both URIs with PLAIN auth and the email as user
         * name.
         */
        public K9Account(MailAccount account) {
            mEmail = account.getEmail();

            ConnectionSecurity connectionSecurity;
            switch (account.getImapSecurity()) {
                case NONE:
                    connectionSecurity = ConnectionSecurity.NONE;
                    break;
                case SSL:
                    connectionSecurity = ConnectionSecurity.SSL_TLS_REQUIRED;
                    break;
                case STARTTLS:
                    connectionSecurity = ConnectionSecurity.STARTTLS_REQUIRED;
                    break;
                default:
                    connectionSecurity = ConnectionSecurity.NONE;
                    break;
            }
            mStoreUri = RemoteStore.createStoreUri(new ServerSettings(ServerSettings.Type.IMAP,
                    account.getImapServer(), account.getImapPort(),
                    connectionSecurity, AuthType.PLAIN, account.getEmail(),
                    account.getPassword(), null));

            switch (account.getSmtpSecurity()) {
                case NONE:
                    connectionSecurity = ConnectionSecurity.NONE;
                    break;
                case SSL:
                    connectionSecurity = ConnectionSecurity.SSL_TLS_REQUIRED;
                    break;
                case STARTTLS:
                    connectionSecurity = ConnectionSecurity.STARTTLS_REQUIRED;
                    break;
                default:
                    connectionSecurity = ConnectionSecurity.NONE;
                    break;
            }
            mTransportUri = Transport.createTransportUri(new ServerSettings(ServerSettings.Type.SMTP,
                    account.getSmtpServer(), account.getSmtpPort(),
                    connectionSecurity, AuthType.PLAIN, account.getEmail(),
                    account.getPassword(), null));

            // Inbox starts as "INBOX"; the other folder names stay null until the library calls
            // the setters.
            mInboxFolder = "INBOX";
        }

        public String getEmail() {
            return mEmail;
        }

        @Override
        public String getStoreUri() {
            return mStoreUri;
        }

        @Override
        public String getTransportUri() {
            return mTransportUri;
        }

        @Override
        public String getInboxFolderName() {
            return mInboxFolder;
        }

        @Override
        public String getDraftsFolderName() {
            return mDraftFolder;
        }

        @Override
        public String getOutboxFolderName() {
            return mOutboxFolder;
        }

        @Override
        public void setInboxFolderName(String name) {
            mInboxFolder = name;
        }

        @Override
        public void setDraftsFolderName(String name) {
            mDraftFolder = name;
        }

        @Override
        public void setSentFolderName(String name) {
            mSentFolder = name;
        }

        @Override
        public void setTrashFolderName(String name) {
            mTrashFolder = name;
        }

        @Override
        public void setSpamFolderName(String name) {
            mSpamFolder = name;
        }

        @Override
        public void setArchiveFolderName(String name) {
            mArchiveFolder = name;
        }

        @Override
        public void setAutoExpandFolderName(String name) {
            mAutoExpandFolder = name;
        }

        /**
         * Remote search is always allowed, which searchMailsId relies on.
         */
        @Override
        public boolean allowRemoteSearch() {
            return true;
        }

        /**
         * The options below are fixed: zero counts and sizes, no push poll, no full-text remote
         * search, all folders rather than subscribed only, and no compression on any network.
         */
        @Override
        public int getDisplayCount() {
            return 0;
        }

        @Override
        public int getIdleRefreshMinutes() {
            return 0;
        }

        @Override
        public int getMaximumAutoDownloadMessageSize() {
            return 0;
        }

        @Override
        public boolean isPushPollOnConnect() {
            return false;
        }

        @Override
        public boolean isRemoteSearchFullText() {
            return false;
        }

        @Override
        public boolean subscribedFoldersOnly() {
            return false;
        }

        @Override
        public boolean useCompression(NetworkType networkType) {
            return false;
        }
    }
}
