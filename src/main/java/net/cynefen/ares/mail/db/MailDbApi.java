/*
 * Keeps a local mail store for each account, holding folders, mails, attachment rows and account
 * rows, and maps rows to and from the model objects. Most public methods check their arguments,
 * get the account's LockableDatabase from getDatabase and run their SQL inside a DbCallback passed
 * to execute. getDatabase opens each store on first use and caches it by a key derived from the
 * email. The private static helpers do the row mapping and the update-or-insert logic, so a public
 * method and every helper it calls share the one SQLiteDatabase handed to that callback. Instance
 * methods are synchronized on the singleton, so calls through getInstance run one at a time.
 */
package net.cynefen.ares.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.c35.mtd.pushmail.beans.C35Attachment;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.db.LockableDatabase;
import net.cynefen.ares.framework.db.StorageManager;
import net.cynefen.ares.framework.util.Md5Utils;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailAttachmentBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailFolderBean;
import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 邮件数据库处理api
 */
public class MailDbApi {
    private static final String TAG = "MailDbApi";

    /**
     * Created lazily by getInstance. It keeps the Context from the first call for the life of the
     * process.
     */
    private static MailDbApi sInstance;
    /**
     * Used to read string resources, open databases and reach the StorageManager. It is fixed by
     * the first getInstance call.
     */
    private Context mContext;
    /**
     * Maps each database key (the MD5 of the account email plus UUID_SUFFIX) to its open store, so
     * each account's database is opened once and later calls reuse it.
     */
    private ConcurrentMap<String, LockableDatabase> mDatabases;

    /**
     * Appended to the hashed email to form the database key, and to the plain email to name the
     * attachment directory.
     */
    private static final String UUID_SUFFIX = ".email";

    /**
     * Static because the static helpers throw MailChatException with these messages. The
     * constructor loads them, so a MailDbApi instance must exist before any helper can build a
     * message.
     */
    private static String ERROR_ILLEGAL_PARAMETER;
    private static String ERROR_EMPTY_DATA;

    public static synchronized MailDbApi getInstance(Context context)
    {
        // The check and the assignment run under the class lock, so two threads cannot each build
        // an instance. Later calls return the same object whatever context they pass.
        if (sInstance == null)
        {
            sInstance = new MailDbApi(context);
        }
        return sInstance;
    }

    private MailDbApi(Context context)
    {
        mContext = context;
        // Starts empty. getDatabase fills it one account at a time.
        mDatabases = new ConcurrentHashMap<>();

        // Loaded from resources once, when the singleton is built.
        ERROR_ILLEGAL_PARAMETER = mContext.getString(R.string.mc_error_illegal_parameter);
        ERROR_EMPTY_DATA = mContext.getString(R.string.mc_error_empty_data);
    }

    /**
     * 获取文件夹
     * @param account MailAccount
     * @param mail Mail
     * @return 文件夹实例
     * @throws MailChatException 错误信息
     */
    public synchronized MailFolder getFolder(MailAccount account, Mail mail) throws MailChatException {
        // A folder id of -1 marks a mail with no folder and is rejected before any database is
        // opened.
        if (account == null || mail == null || mail.getFolderId() == -1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        // The value the callback returns becomes the result of execute, which is checked below.
        MailFolder result = database.execute(true, new LockableDatabase.DbCallback<MailFolder>()
        {
            @Override
            public MailFolder doDbWork(SQLiteDatabase database) throws  MailChatException {
                Cursor cursor = null;
                MailFolder mailFolder = null;
                try {
                    // The folder is looked up by primary key, so at most one row matches.
                    cursor = database.query("folder", null, "_id = ?",
                            new String[] {Long.toString(mail.getFolderId())}, null, null, null);
                    if (cursor.moveToNext()) {
                        // The static getFolder replaces the stored name with a localized one for
                        // system folder types.
                        mailFolder = getFolder(cursor, mContext);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mailFolder;
            }
        });

        // A missing row makes the callback return null, and that is reported as empty data instead
        // of being returned.
        if (result != null) {
            return result;
        } else {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
    }

    /**
     * 获取邮箱文件列表
     * @param account MailAccount
     * @return 所有文件夹列表
     * @throws MailChatException 错误
     */
    public synchronized List<MailFolder> getFolders(MailAccount account) throws MailChatException {
        if (account == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        // Opens and caches the account's database if this is the first call for that email.
        LockableDatabase database = getDatabase(account);
        List<MailFolder> result = database.execute(true, new LockableDatabase.DbCallback<List<MailFolder>>()
        {
            @Override
            public List<MailFolder> doDbWork(SQLiteDatabase database) throws  MailChatException {
                Cursor cursor = null;
                List<MailFolder> mailFolders = new ArrayList<MailFolder>();
                // Runs parallel to mailFolders: index i in both lists belongs to the same row.
                // MailFolderBean is built without a parent id, so the parent id is kept here until
                // the tree is linked.
                List<Long> parentIds = new ArrayList<Long>();
                try {
                    cursor = database.query("folder", null, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        MailFolder folder = getFolder(cursor, mContext);
                        mailFolders.add(folder);
                        // The parent id is read from the same cursor position as the folder, which
                        // keeps the two lists aligned.
                        parentIds.add(cursor.getLong(cursor.getColumnIndex("parent_id")));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // A parent is looked up among all rows once they have been read, so the query's
                // row order does not matter. A folder whose parent row is missing stays at the top
                // level.
                for (int i = 0; i < mailFolders.size(); i++) {
                    MailFolder folder = mailFolders.get(i);
                    long parentId = parentIds.get(i);
                    // A parent_id of 0 marks a top-level folder. saveFolders writes 0 for the
                    // roots of the tree it saves.
                    if (parentId != 0) {
                        MailFolder parentFolder = null;
                        // Scans every folder for each child, so linking grows with the square of
                        // the folder count. If several rows shared an id, the last match would win
                        // because the loop does not stop early.
                        for (MailFolder parent : mailFolders) {
                            if (parent.getId() == parentId) {
                                parentFolder = parent;
                            }
                        }
                        if (parentFolder != null) {
                            // The link is made in both directions. The parent's child list drives
                            // the recursion in deleteFolder and saveFolders, and getParent drives
                            // the root filter below.
                            parentFolder.addChild(folder);
                            folder.setParent(parentFolder);
                        }
                    }
                }

                // Only roots are returned, and nested folders are reached through getChildren.
                // Example: rows A (id 1, parent 0) and B (id 2, parent 1) give a list holding A
                // alone, with B as A's child.
                List<MailFolder> result = new ArrayList<MailFolder>();
                for (MailFolder folder : mailFolders) {
                    if (folder.getParent() == null) {
                        result.add(folder);
                    }
                }
                return result;
            }
        });

        if (result != null) {
            return result;
        } else {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
    }

    /**
     * 设置邮箱文件列表，即当前mail account的mail folder列表
     * @param account MailAccount
     * @param mailFolders 需要设置的mail folder列表
     * @param deleteOrphans 是否删除不在新列表中的文件夹
     * @return
     * @throws MailChatException
     */
    public synchronized List<MailFolder> setFolders(MailAccount account, final List<MailFolder> mailFolders, boolean deleteOrphans) throws MailChatException {
        // An empty list is rejected, so this call cannot clear all folders of an account.
        if (account == null || mailFolders == null || mailFolders.size() == 0) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        // Only the top-level folders from getFolders are compared, by path, with the top-level
        // entries of the new list. A missing root is removed with its whole subtree through
        // deleteFolder. Folders nested under a root that is kept are not compared.
        if (deleteOrphans) {
            List<MailFolder> oldFolders = getFolders(account);
            for (MailFolder oldFolder : oldFolders) {
                boolean exists = false;
                for (MailFolder folder : mailFolders) {
                    if (StringUtils.equals(oldFolder.getPath(), folder.getPath())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    deleteFolder(account, oldFolder);
                }
            }
        }

        // The orphan deletions above ran in their own execute calls, and the save runs in a
        // separate one here.
        LockableDatabase database = getDatabase(account);
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                // Rows are matched by path. Existing rows are updated, others are inserted, and
                // the top level gets parent_id 0.
                saveFolders(mailFolders, 0, database);
                return null;
            }
        });

        // Rereads the tree, so the result carries database ids and localized names instead of the
        // caller's objects.
        return getFolders(account);
    }

    /**
     * 删除邮箱文件夹
     * @param account MailAccount
     * @param mailFolder 文件夹
     * @throws MailChatException 错误信息
     */
    public synchronized void deleteFolder(MailAccount account, final MailFolder mailFolder) throws MailChatException {
        if (account == null || mailFolder == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                Cursor cursor = null;
                try {
                    // Collects the folder's mails by its row id before the folder row is removed.
                    cursor = database.query("mail", null, "folder_id = ?",
                            new String[] {Long.toString(mailFolder.getId())}, null, null, null);
                    while (cursor.moveToNext()) {
                        // Each mail is deleted permanently together with its attachment rows. A
                        // mail that cannot be found by id or ma_id throws and stops the whole
                        // folder delete.
                        deleteMail(cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("ma_id")),
                                true,
                                database);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // The folder row is matched by path, not by id. Mails were matched by folder id
                // above.
                database.delete("folder", "path = ?", new String[] {mailFolder.getPath()});
                return null;
            }
        });

        // Child folders are deleted after this folder, each in its own execute call. Only children
        // held in the in-memory object are visited, so a folder object built without children
        // leaves their rows in place.
        for (MailFolder folder : mailFolder.getChildren()) {
            deleteFolder(account, folder);
        }
    }

    /**
     * 获取邮件内容列表
     * @param account MailAccount
     * @param mailFolder 邮件所属文件夹
     * @param number 需要获取的邮件数目
     * @return 邮件列表
     * @throws MailChatException 错误信息
     */
    public synchronized List<Mail> getMails(MailAccount account, MailFolder mailFolder, final int number) throws MailChatException {
        // number must be at least 1. It becomes the LIMIT of the query.
        if (account == null || mailFolder == null || number < 1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        // Copied into a final local so the anonymous callback can use it.
        final long folderId = mailFolder.getId();

        List<Mail> result = database.execute(true, new LockableDatabase.DbCallback<List<Mail>>()
        {
            @Override
            public List<Mail> doDbWork(SQLiteDatabase database) throws  MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;

                try {
                    // Newest first by sent_date and capped at number rows. Each row is filled by
                    // the static getMail, which also runs a query for that mail's attachment rows.
                    cursor = database.query("mail", null, "folder_id = ?",
                            new String[] {Long.toString(folderId)}, null, null, "sent_date DESC",
                            Integer.toString(number));
                    while (cursor.moveToNext()) {
                        Mail mail = new MailBean();
                        getMail(cursor, database, mail);
                        mails.add(mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });

        // The callback always builds a list, so an empty folder gives an empty list.
        if (result != null) {
            return result;
        } else {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
    }

    /**
     * 获取邮件内容列表（不包括本地邮件）
     * @param account MailAccount
     * @param mailFolder 邮件所属文件夹
     * @param number 需要获取的邮件数目
     * @return 邮件列表
     * @throws MailChatException 错误信息
     */
    public synchronized List<Mail> getMailsExcludeLocal(MailAccount account, MailFolder mailFolder, final int number) throws MailChatException {
        if (account == null || mailFolder == null || number < 1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        // Only the folder id is bound as an argument. The flag bit below is written into the SQL
        // text from a constant.
        final long folderId = mailFolder.getId();

        List<Mail> result = database.execute(true, new LockableDatabase.DbCallback<List<Mail>>()
        {
            @Override
            public List<Mail> doDbWork(SQLiteDatabase database) throws  MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;

                try {
                    // The LOCAL flag is tested with a bitwise AND, so a row with that bit set is
                    // skipped whatever other bits it carries. Example: if LOCAL were 4, flag 5
                    // gives 5 & 4 = 4 and the row is skipped, while flag 1 gives 0 and the row is
                    // kept.
                    cursor = database.query("mail", null, "folder_id = ? AND flag & " + Mail.Flag.LOCAL.getValue() + " = 0",
                            new String[] {Long.toString(folderId)}, null, null, "sent_date DESC",
                            Integer.toString(number));
                    while (cursor.moveToNext()) {
                        Mail mail = new MailBean();
                        getMail(cursor, database, mail);
                        mails.add(mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });

        if (result != null) {
            return result;
        } else {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
    }

    /**
     * 根据用户寻找与之相关的邮件信息
     * @param mailAccount 用户的MailAccount
     * @param contactEmail 与用户关联的邮箱地址
     * @return 邮件列表
     * @throws MailChatException
     */
   public synchronized List<Mail> searchMail(MailAccount mailAccount, final String contactEmail) throws MailChatException {
        // Both checks run before getDatabase, so invalid input never opens a store.
        if ((mailAccount == null) ||(StringUtils.isEmpty(contactEmail))) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(mailAccount);
        // For addresses in this one domain, the query also matches the address form returned by
        // replace35cnToChinaChannel, so mail stored under either address is found.
        if (contactEmail.endsWith("@35.cn")) {
            List<Mail> result;
            final String contactEmailChinaChannel = net.cynefen.ares.framework.util.StringUtils.replace35cnToChinaChannel(contactEmail);
            // No folder filter is applied, so matches come from every folder, newest first.
            result = database.execute(true, new LockableDatabase.DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(SQLiteDatabase database) throws  MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;
                try {
                    // 联系人发件（两种域名），或用户发件且联系人在收件人、抄送、密送中
                    cursor = database.query("mail", null,
                            "( from_list LIKE ?  OR from_list LIKE ? ) OR ( from_list LIKE ? AND ( to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? OR to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? ) )",
                            new String[] {"%<" + contactEmail + ">%",
                                    "%<" + contactEmailChinaChannel + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmailChinaChannel + ">%",
                                    "%<" + contactEmailChinaChannel + ">%",
                                    "%<" + contactEmailChinaChannel + ">%"}, null, null, "sent_date DESC");

                    while (cursor.moveToNext()) {
                        Mail mail = new MailBean();
                        getMail(cursor, database, mail);
                        mails.add(mail);
                    }
                } catch (Exception e) {
                    // A failure while querying or mapping rows is logged. The rows read up to that
                    // point are returned instead of an exception.
                    Log.d("xxx", "" + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
            return result;
        } else {
            // Other domains use the five-pattern form: the contact is the sender, or the account
            // is the sender and the contact is among the recipients.
            List<Mail> result = database.execute(true, new LockableDatabase.DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(SQLiteDatabase database) throws MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;
                try {
                    // 联系人发件，或用户发件且联系人在收件人、抄送、密送中
                    cursor = database.query("mail", null,
                            "( from_list LIKE ?  ) OR ( from_list LIKE ? AND (to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? ) )",
                            new String[] {"%<" + contactEmail + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%"}, null, null, "sent_date DESC");

                    while (cursor.moveToNext()) {
                        Mail mail = new MailBean();
                        getMail(cursor, database, mail);
                        mails.add(mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
            return result;
        }
    }

    /**
     * 向自己发送邮箱的搜索
     * @param mailAccount
     * @param contactEmail
     * @return
     * @throws MailChatException
     */
    public synchronized List<Mail> searchMailToSelf(MailAccount mailAccount, final String contactEmail) throws MailChatException  {
        if ((mailAccount == null) ||(StringUtils.isEmpty(contactEmail))) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(mailAccount);
        // The result is returned as is, with no empty-data check, so a list with no matches comes
        // back empty.
        List<Mail> result = database.execute(true, new LockableDatabase.DbCallback<List<Mail>>() {
            @Override
            public List<Mail> doDbWork(SQLiteDatabase database) throws  MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;

                try {
                    // 联系人发给用户的邮件，或用户发给联系人的邮件
                    cursor = database.query("mail", null,
                            "( from_list LIKE ? AND (to_list LIKE ?OR cc_list LIKE ?OR bcc_list LIKE ?)  ) OR ( from_list LIKE ? AND (to_list LIKE ? OR cc_list LIKE ? OR bcc_list LIKE ? ) )",

                            new String[] {"%<" + contactEmail + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + mailAccount.getEmail() + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%",
                                    "%<" + contactEmail + ">%"}, null, null, "sent_date DESC");

                    // Unlike searchMail, a mail from the contact counts only when the account is
                    // among its recipients. Mails the contact sent only to other people are left
                    // out.
                    while (cursor.moveToNext()) {
                        Mail mail = new MailBean();
                        getMail(cursor, database, mail);
                        mails.add(mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });
        return result;
    }

    /**
     * 在文件夹中按搜索范围搜索邮件
     * @param account MailAccount
     * @param mailFolder 邮件所属文件夹
     * @param searchRange SearchRange搜索范围类型
     * @param keyword String搜索关键字
     * @return  mailList
     * @throws MailChatException
     */
    public synchronized List<Mail> searchMails(MailAccount account, MailFolder mailFolder, Mail.SearchRange searchRange, String keyword) throws MailChatException {
        // The keyword must be non-empty. Any % or _ it contains is passed into LIKE unescaped and
        // acts as a wildcard.
        if (account == null || mailFolder == null || keyword == null || keyword.length() == 0) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        final long folderId = mailFolder.getId();

        // clause and args are built together. args starts with the folder id for the leading
        // folder_id placeholder, and each ? added to clause gets exactly one entry after it.
        StringBuffer clause = new StringBuffer();
        final List<String> args = new ArrayList<String>();
        args.add(Long.toString(folderId));
        String pattern = "%" + keyword + "%";
        // searchRange must not be null, since a switch on a null enum throws NullPointerException.
        switch (searchRange)
        {
            case SUBJECT:
                clause.append("subject LIKE ?");
                args.add(pattern);
                break;
            case SENDER:
                clause.append("from_list LIKE ?");
                args.add(pattern);
                break;
            case RECIPIENT:
                clause.append("to_list LIKE ?");
                args.add(pattern);
                break;
            // Any other range searches five columns with one pattern, so args ends with five
            // copies. For keyword abc, args is the folder id followed by %abc% five times,
            // matching the six placeholders.
            default:
                clause.append("( html_text LIKE ?");
                clause.append(" OR plain_text LIKE ?");
                clause.append(" OR subject LIKE ?");
                clause.append(" OR from_list LIKE ?");
                clause.append(" OR to_list LIKE ? )");
                args.add(pattern);
                args.add(pattern);
                args.add(pattern);
                args.add(pattern);
                args.add(pattern);
                break;
        }

        List<Mail> result = database.execute(true, new LockableDatabase.DbCallback<List<Mail>>()
        {
            @Override
            public List<Mail> doDbWork(SQLiteDatabase database) throws  MailChatException {
                List<Mail> mails = new ArrayList<Mail>();
                Cursor cursor = null;

                try {
                    // Only the default case is wrapped in parentheses. It is the only clause with
                    // OR, and without them the folder_id condition would bind to the first
                    // alternative alone.
                    cursor = database.query("mail", null, "folder_id = ? AND " +
                            clause.toString(), args.toArray(new String[0]), null, null, "sent_date DESC");
                    while (cursor.moveToNext()) {
                        Mail mail = new MailBean();
                        getMail(cursor, database, mail);
                        mails.add(mail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return mails;
            }
        });

        if (result != null) {
            return result;
        } else {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
    }

    /**
     *
     * 根据邮件的uid或maId批量获取文件夹中的邮件数据
     * @param account MailAccount
     * @param folder MailFolder:文件夹
     * @param mails Mail:一系列的邮件
     * @throws MailChatException
     */
    public synchronized void getMails(MailAccount account, MailFolder folder, final List<Mail> mails) throws MailChatException
    {
        // Fills the given Mail objects in place and returns nothing. A mail with no matching row
        // keeps its current field values.
        if (account == null || folder == null || mails == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        // The folder's row id limits both the uid and the ma_id lookups to this folder.
        final long id = folder.getId();
        database.execute(true, new LockableDatabase.DbCallback<Void>()
        {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws  MailChatException
            {
                for (Mail mail : mails) {
                    Long uid = mail.getUid();
                    String maId = mail.getMaId();
                    Cursor cursor = null;
                    try {
                        // uid takes precedence over maId. A mail with neither throws, and mails
                        // earlier in the list have already been filled by then.
                        if (uid != -1L) {
                            cursor = database.query("mail", null, "folder_id = ? AND uid = ?",
                                    new String[] {Long.toString(id), Long.toString(uid)}, null, null, null);
                        } else if ((maId != null) && (maId.length() > 0)) {
                            cursor = database.query("mail", null, "folder_id = ? AND ma_id = ?",
                                    new String[] {Long.toString(id), maId}, null, null, null);
                        } else {
                            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                        }
                        // Only the first matching row is used.
                        if (cursor.moveToNext()) {
                            getMail(cursor, database, mail);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return null;
            }

        });
    }

    /**
     * 根据邮件的id或maId从数据库中获取邮件的内容mail
     * @param account MailAccount
     * @param folder MailFolder
     * @param mail Mail
     * @return Mail mail
     * @throws MailChatException
     */
    public synchronized Mail getMail(MailAccount account, MailFolder folder, final Mail mail) throws MailChatException {
        if (account == null || folder == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        // The row id takes precedence over maId. Neither lookup uses the folder, so the folder
        // argument is only checked for null.
        final long id = mail.getId();
        final String maId = mail.getMaId();

        Mail result = database.execute(true, new LockableDatabase.DbCallback<Mail>() {
            @Override
            public Mail doDbWork(SQLiteDatabase database) throws MailChatException {
                Cursor cursor = null;
                try {
                    if (id != -1L) {
                        cursor = database.query("mail", null, "_id = ?",
                                new String[]{Long.toString(id)}, null, null, null);
                    } else if ((maId != null) && (maId.length() > 0)) {
                        cursor = database.query("mail", null, "ma_id = ?",
                                new String[]{maId}, null, null, null);
                    } else {
                        throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
                    }

                    if (cursor.moveToNext()) {
                        // The caller's object is filled and returned, so on success result and
                        // mail are the same instance.
                        getMail(cursor, database, mail);
                        return mail;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
        });

        // No matching row gives null from the callback, which is reported as empty data.
        if (result != null) {
            return result;
        } else {
            throw new MailChatException(ERROR_EMPTY_DATA);
        }
    }

    /**
     * 设置邮件列表，将邮件列表添加到邮件文件夹中
     * @param account
     * @param folder
     * @param mails
     * @throws MailChatException
     */
    public synchronized void setMails(MailAccount account, MailFolder folder, final List<Mail> mails) throws MailChatException {
        if (account == null || folder == null || mails == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        final MailFolder mailFolder = folder;

        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                // All mails are written in one callback through the static setMail. It updates a
                // matching row or inserts one, and stores the row id back into each Mail.
                for (Mail mail : mails) {
                    setMail(mailFolder, mail, database);
                }
                return null;
            }
        });
    }

    /**
     * 设置mailchat邮件的附件信息
     * @param account MailAccount
     * @param folder MailFolder 文件夹
     * @param mail Mail 邮件
     * @param mailAttachment MailAttachment 邮件附件 
     * @throws MailChatException
     */
    public synchronized void setAttachment(MailAccount account, MailFolder folder, final Mail mail, final MailAttachment mailAttachment) throws MailChatException {
        if (account == null || folder == null || mail == null || mailAttachment == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException
            {
                // Writes the attachment row under the mail's current id, updating by id, then by
                // maId, else inserting. The folder argument is only checked for null.
                setMailAttachment(mail, mailAttachment, database);
                return null;
            }
        });
    }

    /**
     * 判断邮件是否存在
     * @param account
     * @param folder
     * @param mail
     * @return true is existent , false is none
     * @throws MailChatException
     */
    public synchronized boolean isMailExist(MailAccount account, MailFolder folder, final Mail mail) throws MailChatException {
        if (account == null || folder == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        return database.execute(true, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws MailChatException {
                // These identifiers are read when the callback runs, not when the method is
                // called.
                long id = mail.getId();
                long uid = mail.getUid();
                String maId = mail.getMaId();

                Cursor cursor = null;
                // Checks run in the order _id, uid, ma_id, and the first hit returns true. The uid
                // and ma_id checks are not limited to the given folder.
                if (id != -1L) {
                    try {
                        cursor = database.query("mail", null, "_id = ?", new String[] {Long.toString(id)}, null, null, null);
                        if (cursor.moveToNext()) {
                            return true;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                if (uid != -1L) {
                    try {
                        cursor = database.query("mail", null, "uid = ?", new String[] {Long.toString(uid)}, null, null, null);
                        if (cursor.moveToNext()) {
                            return true;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                if (maId != Mail.DEFAULT_MA_ID) {
                    try {
                        cursor = database.query("mail", null, "ma_id = ?", new String[] {maId}, null, null, null);
                        if (cursor.moveToNext()) {
                            return true;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 设置邮件信息
     * @param account MailAccount 
     * @param folder MailFolder 
     * @param mail Mail 
     * @return 邮件唯一id
     * @throws MailChatException
     */
    public synchronized long setMail(MailAccount account, MailFolder folder, final Mail mail) throws MailChatException {
        if (account == null || folder == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);
        final MailFolder mailFolder = folder;

        return database.execute(true, new LockableDatabase.DbCallback<Long>() {
            @Override
            public Long doDbWork(SQLiteDatabase database) throws MailChatException {
                // Returns the row id from the static setMail, which also stores it on mail and
                // rewrites the mail's attachment rows.
                return setMail(mailFolder, mail, database);
            }
        });
    }

    /**
     * 将目标邮件移动到对应的文件夹中
     * @param account
     * @param sourceFolder
     * @param mail
     * @param targetFolder
     * @throws MailChatException
     */
    public synchronized void moveMail(MailAccount account, MailFolder sourceFolder, final Mail mail, final MailFolder targetFolder) throws MailChatException {
        if (account == null || sourceFolder == null || mail == null || targetFolder == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                // On success the static moveMail sets the target folder id on mail and resets its
                // in-memory uid to -1. The source folder is only checked for null.
                moveMail(mail, targetFolder, database);
                return null;
            }
        });
    }

    /**
     * 将邮件列表移动到对应的文件夹中
     * @param account
     * @param soruceFolder
     * @param mails
     * @param targetFolder
     * @throws MailChatException
     */
    public synchronized void moveMails(MailAccount account, MailFolder soruceFolder, final List<Mail> mails, final MailFolder targetFolder) throws MailChatException {
        if (account == null || soruceFolder == null || mails == null || targetFolder == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                // All moves run in one callback. The first mail that matches no row throws and
                // stops the loop, after earlier mails in the list have been moved.
                if (mails.size() > 0) {
                    for (Mail mail : mails) {
                        moveMail(mail, targetFolder, database);
                    }
                }
                return null;
            }
        });
    }

    /**
     * 将目标邮件从邮箱中删除
     * @param account
     * @param mail
     * @param permanent
     * @throws MailChatException
     */
    public synchronized void deleteMail(MailAccount account, final Mail mail, final boolean permanent) throws MailChatException {
        if (account == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                // With permanent true, the row and its attachment rows are deleted. With false,
                // the mail is moved into the folder whose type is TRASH.
                deleteMail(mail, permanent, database);
                return null;
            }
        });
    }

    /**
     * 将邮件列表从邮箱中删除
     * @param account
     * @param folder
     * @param mails
     * @param permanent
     * @throws MailChatException
     */
    public synchronized void deleteMails(MailAccount account, MailFolder folder, final List<Mail> mails, final boolean permanent) throws MailChatException {
        // The folder is only checked for null. Each mail is found by its own id or maId.
        if (account == null || folder == null || mails == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                // Each mail goes through the same per-mail delete as deleteMail. The first one
                // that cannot be found throws and stops the rest.
                if (mails.size() > 0) {
                    for (Mail mail : mails) {
                        deleteMail(mail, permanent, database);
                    }
                }
                return null;
            }
        });
    }

    /**
     *  删除主题和发件人都为空的邮件
     * @param account
     */
    public synchronized void deleteMailWithNoTitleAndContent(MailAccount account)
    {
        // A MailChatException is logged and not rethrown, so callers never see a failure from this
        // method.
        try {
            LockableDatabase database = getDatabase(account);
            database.execute(true, new LockableDatabase.DbCallback<Void>()
            {
                @Override
                public Void doDbWork(SQLiteDatabase database) throws  MailChatException
                {
                    // Only rows where both subject and from_list are NULL are removed. An empty
                    // string in either column is not NULL, so such rows stay. Only the mail table
                    // is touched.
                    database.execSQL("DELETE FROM mail WHERE subject IS NULL AND from_list IS NULL");

                    return null;
                }
            });
        } catch (MailChatException e) {
            Log.e("deleteMailWithNoTitleAndContent", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 给邮箱添加附件
     * @param account
     * @param sourceFolder
     * @param mail
     * @param file
     * @param fileName
     * @param fileCid
     * @return
     * @throws MailChatException
     */
    public synchronized long addAttachment(MailAccount account, MailFolder sourceFolder, final Mail mail, File file, String fileName, String fileCid) throws MailChatException {
        if (account == null || sourceFolder == null || mail == null || file == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        File attachment;
        // The mail must already have a row id, because the new attachment row points to it through
        // mail_id. The source file must exist.
        if (mail.getId() == -1L || !file.exists()) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        } else {
            try {
                // The copy gets a random UUID name in the account's attachment directory. Adding
                // the same file twice gives two separate copies, and the display name lives only
                // in the row.
                String uuid = UUID.randomUUID().toString();
                attachment = new File(getAttachmentPath(account), uuid);
                FileInputStream in = new FileInputStream(file);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(attachment);
                    // IOUtils.copy streams the bytes. The output is closed before the input, and
                    // any IOException on the way becomes an illegal-parameter MailChatException.
                    IOUtils.copy(in, out);
                    out.flush();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    in.close();
                }
            } catch (IOException e) {
                Log.e("addAttachment", e.getLocalizedMessage());
                throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
            }
        }

        // A null or empty fileName falls back to the source file's own name.
        if (fileName == null || fileName.length() == 0) {
            fileName = file.getName();
        }

        // The row records the copy's path and size, base64 encoding and flag 0. setIsDownloaded
        // then marks it downloaded, because the content is already on local disk.
        final MailAttachment mailAttachment = new MailAttachmentBean(-1L, mail.getId(), MailAttachment.DEFAULT_SECTION_ID,
                MailAttachment.DEFAULT_MA_ID, fileName, attachment.length(), fileCid,
                attachment.getPath(), "base64", 0L, MailAttachment.DEFAULT_LOCALPATH);
        mailAttachment.setIsDownloaded(true);

        long result = database.execute(true, new LockableDatabase.DbCallback<Long>() {
            @Override
            public Long doDbWork(SQLiteDatabase database) throws MailChatException {
                return setMailAttachment(mail, mailAttachment, database);
            }
        });
        // The row id is stored on the attachment, which is then added to the mail's in-memory
        // list. The list is created if the mail had none, so the mail matches the database without
        // a reload.
        mailAttachment.setId(result);

        List<MailAttachment> attachments = mail.getAttachments();
        if (attachments == null) {
            attachments = new ArrayList<>();
            mail.setAttachments(attachments);
        }
        attachments.add(mailAttachment);

        return result;
    }

    /**
     * 更新邮件附件信息
     * @param account
     * @param mail
     * @param mailAttachment
     * @return
     * @throws MailChatException
     */
    public synchronized long updateAttachment(MailAccount account, final Mail mail, final MailAttachment mailAttachment) throws MailChatException {
        if (account == null || mailAttachment == null || mail == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        // Uses the same upsert as setAttachment and returns the row id. Inserting also sets the id
        // on mailAttachment.
        return database.execute(true, new LockableDatabase.DbCallback<Long>() {
            @Override
            public Long doDbWork(SQLiteDatabase database) throws MailChatException {
                return setMailAttachment(mail, mailAttachment, database);
            }
        });
    }

    /**
     * 删除邮箱相关信息
     * @param account
     * @param attachmentsOnly
     * @throws MailChatException
     */
    public synchronized void clean(MailAccount account, final boolean attachmentsOnly) throws MailChatException {
        if (account == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        LockableDatabase database = getDatabase(account);

        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                // With attachmentsOnly, mails and attachment rows stay. Each attachment's path is
                // reset to MailAttachment.DEFAULT_PATH and only the DOWNLOADED bit is cleared with
                // flag & ~bit, so the other flag bits survive. Otherwise every mail, attachment
                // and folder row is deleted.
                if (attachmentsOnly) {
                    database.execSQL("UPDATE attachment SET path = " + MailAttachment.DEFAULT_PATH + " , flag = flag & ~" + MailAttachment.Flag.DOWNLOADED.getValue());
                } else {
                    database.execSQL("DELETE FROM mail");
                    database.execSQL("DELETE FROM attachment");
                    database.execSQL("DELETE FROM folder");
                }
                return null;
            }
        });

        // In both modes the files in the account's attachment directory are deleted. A file that
        // cannot be deleted now is queued for deletion when the VM exits. Only direct entries are
        // handled, and listFiles returns null when the directory is missing.
        File[] files = getAttachmentPath(account).listFiles();
        if (files != null) {

            for (File file : files) {
                if (file.exists() && !file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
    }

    /**
     * 获取附件所属文件夹
     * @param account MailAccount
     * @return 文件夹
     * @throws MailChatException
     */
    public synchronized File getAttachmentPath(MailAccount account) throws MailChatException {
        if (account == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        // Calling getDatabase opens the account's store if it is not already open.
        LockableDatabase database = getDatabase(account);
        StorageManager storageManager = StorageManager.getInstance(mContext);

        // The directory is named from the plain email plus UUID_SUFFIX, while the database key
        // hashes the email first. It lives on the storage provider recorded on the database.
        if (database != null && storageManager != null) {
            return storageManager.getAttachmentDirectory(account.getEmail() + UUID_SUFFIX, database.getStorageProviderId());
        } else {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
    }

    /**
     * 获取数据库实例
     * @param account MailAccount
     * @return 数据库实例
     * @throws MailChatException
     */
    private synchronized LockableDatabase getDatabase(MailAccount account) throws MailChatException {
        // The key is the MD5 of the email plus UUID_SUFFIX. It is both the map key and the name
        // the LockableDatabase is opened with.
        String uuid = null;

        try {
            uuid = Md5Utils.getMd5(account.getEmail()) + UUID_SUFFIX;
        } catch (Exception e) {
            e.printStackTrace();
        }

        LockableDatabase database = mDatabases.get(uuid);
        // On first use for an account, the store is created with MailDbSchema on the "Internal
        // Storage" provider, opened, and then cached. Nothing here removes entries from
        // mDatabases, so each store stays cached for the life of the singleton.
        if (database == null) {
            database = new LockableDatabase(mContext, uuid, new MailDbSchema());
            database.setStorageProviderId("Internal Storage");
            database.open();
            mDatabases.put(uuid, database);
        }
        return database;
    }

    private static void saveFolders(List<MailFolder> folders, long parentId, SQLiteDatabase database) {
        // One ContentValues is reused and cleared for each folder, so no column from a sibling
        // carries over.
        ContentValues contentValues = new ContentValues();

        for (MailFolder folder : folders) {
            contentValues.clear();
            contentValues.put("parent_id", parentId);
            contentValues.put("type", folder.getType().getValue());
            contentValues.put("name", folder.getName());
            contentValues.put("ma_id", folder.getMaId());
            contentValues.put("flag", folder.getFlag());

            long id = 0;
            // Upsert keyed on path. update returns the number of rows changed, and 0 means no row
            // has this path, so the folder is inserted with its path and the insert's row id is
            // used.
            if (database.update("folder", contentValues, "path = ?", new String[] {folder.getPath()}) == 0) {
                contentValues.put("path", folder.getPath());
                id = database.insert("folder", null, contentValues);
            } else {
                // After an update the id is read back by path, because update returns only a
                // count. This id becomes the parent_id of the folder's children.
                Cursor cursor = null;
                try {
                    cursor = database.query("folder", null, "path = ?", new String[] {folder.getPath()}, null, null, null);
                    if (cursor.moveToNext()) {
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Children are saved depth first under the id just found, so the recursion goes as
            // deep as the folder tree.
            List<MailFolder> children = folder.getChildren();
            if ((children != null) && (children.size() > 0)) {
                saveFolders(children, id, database);
            }
        }
    }

    private static MailFolder getFolder(Cursor cursor, Context context) {
        // The cursor must sit on a row of the folder table with all columns selected.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        MailFolder.Type folderType = MailFolder.Type.getTypeByValue(cursor.getInt(cursor.getColumnIndex("type")));
        String folderName = cursor.getString(cursor.getColumnIndex("name"));
        String path = cursor.getString(cursor.getColumnIndex("path"));
        String maId = cursor.getString(cursor.getColumnIndex("ma_id"));
        long flag = cursor.getLong(cursor.getColumnIndex("flag"));

        // System folder types get a localized name from resources, replacing the stored one. Types
        // not listed keep the name from the row.
        switch (folderType) {
            case INBOX:
                folderName = context.getString(R.string.mc_inbox_folder_name);
                break;
            case OUTBOX:
                folderName = context.getString(R.string.mc_outbox_folder_name);
                break;
            case SENT:
                folderName = context.getString(R.string.mc_sent_folder_name);
                break;
            case DRAFT:
                folderName = context.getString(R.string.mc_draft_folder_name);
                break;
            case TRASH:
                folderName = context.getString(R.string.mc_trash_folder_name);
                break;
            case SPAM:
                folderName = context.getString(R.string.mc_spam_folder_name);
                break;
        }
        return new MailFolderBean(id, folderType, folderName, path, maId, flag);
    }

    private static void getMail(Cursor cursor, SQLiteDatabase database, Mail mail) {
        // Copies every column of one mail row onto the given Mail. Each caller queries with a null
        // column list, so every column read here is present.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
        long uid = cursor.getLong(cursor.getColumnIndex("uid"));
        String maId = cursor.getString(cursor.getColumnIndex("ma_id"));
        long date = cursor.getLong(cursor.getColumnIndex("sent_date"));
        // A stored sent_date of -1 becomes the current time at read, not a fixed instant.
        Date sentDate = date == -1L ? new Date() : new Date(date);
        String subject = cursor.getString(cursor.getColumnIndex("subject"));
        String preview = cursor.getString(cursor.getColumnIndex("preview"));
        String plain = cursor.getString(cursor.getColumnIndex("plain_text"));
        String html = cursor.getString(cursor.getColumnIndex("html_text"));
        String fromList = cursor.getString(cursor.getColumnIndex("from_list"));
        String toList = cursor.getString(cursor.getColumnIndex("to_list"));
        String ccList = cursor.getString(cursor.getColumnIndex("cc_list"));
        String bccList = cursor.getString(cursor.getColumnIndex("bcc_list"));
        long attachmentCount = cursor.getLong(cursor.getColumnIndex("att_count"));
        String extra = cursor.getString(cursor.getColumnIndex("extra"));
        String exception = cursor.getString(cursor.getColumnIndex("exception"));
        String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        String reference = cursor.getString(cursor.getColumnIndex("reference"));
        String mailchatId = cursor.getString(cursor.getColumnIndex("mailchat_id"));
        long flag = cursor.getLong(cursor.getColumnIndex("flag"));
        String ismailencrypt = cursor.getString(cursor.getColumnIndex("ismailencrypt"));
        String decryptcontent = cursor.getString(cursor.getColumnIndex("decryptcontent"));
        String mailHeader = cursor.getString(cursor.getColumnIndex("mailheader"));
        String notShowInfo = cursor.getString(cursor.getColumnIndex("is_notshowinfo"));
        String uuid = cursor.getString(cursor.getColumnIndex("userid"));
        long isLanMail = cursor.getLong(cursor.getColumnIndex("is_lanmail"));
        long isReceiptMail = cursor.getLong(cursor.getColumnIndex("receiptmail"));
        long receiptedMailInfo = cursor.getLong(cursor.getColumnIndex("receiptedmailinfo"));
        String mailEncryptType = cursor.getString(cursor.getColumnIndex("mailencrypttype"));
        String mailCalendarId = cursor.getString(cursor.getColumnIndex("mailcaldavid"));
        String mailType = cursor.getString(cursor.getColumnIndex("mailtype"));
        // The id and maId are set before the attachment query below, which reads mail.getId() and,
        // through getMailAttachment, mail.getMaId().
        mail.setId(id);
        mail.setFolderId(folderId);
        mail.setUid(uid);
        mail.setMaId(maId);
        mail.setDate(sentDate);
        mail.setSubject(subject);
        mail.setPreview(preview);
        mail.setPlain(plain);
        mail.setHtml(html);
        mail.setFrom(MailBean.parseAddressString(fromList));
        mail.setTo(MailBean.parseAddressString(toList));
        mail.setCc(MailBean.parseAddressString(ccList));
        mail.setBcc(MailBean.parseAddressString(bccList));
        mail.setAttachmentCount(attachmentCount);
        mail.setExtra(extra);
        mail.setException(exception);
        mail.setMessageId(messageId);
        mail.setReferences(reference);
        mail.setMailchatId(mailchatId);
        mail.setFlag(flag);
        // setMail writes ismailencrypt as the integer 1 or 0, and getString returns that as "1" or
        // "0". Only "1" counts as encrypted.
        mail.setIsEncrypt(ismailencrypt.equals("1"));
        mail.setDecryptContent(decryptcontent);
        // A second query on the same database loads the attachment rows, keyed by the id set
        // above.
        mail.setAttachments(getMailAttachments(mail, database));
        // Every mail read from the database is marked partial.
        mail.setPartial(true);
        mail.setMailHeader(mailHeader);
        mail.setNotShowInfo(notShowInfo);
        mail.setUuid(uuid);
        // Integer flag columns become booleans by comparing with 1, which matches the 1 or 0 that
        // setMail writes.
        mail.setLanMail(isLanMail == 1L);
        mail.setReceiptmail(isReceiptMail == 1L);
        mail.setReceiptedmailinfo(receiptedMailInfo == 1L);
        mail.setMailencryptType(mailEncryptType);
        mail.setMailCalenderidString(mailCalendarId);
        mail.setMailType(mailType);
    }

    private static List<MailAttachment> getMailAttachments(Mail mail, SQLiteDatabase database) {
        // Returns an empty list, never null, when the mail has no attachment rows. The order is
        // whatever the query yields.
        List<MailAttachment> attachments = new ArrayList<MailAttachment>();
        Cursor cursor = null;
        try {
            cursor = database.query("attachment", null, "mail_id = ?", new String[] {Long.toString(mail.getId())}, null, null, null);
            while (cursor.moveToNext()) {
                MailAttachment attachment = getMailAttachment(mail, cursor);
                attachments.add(attachment);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachments;
    }

    private static MailAttachment getMailAttachment(Mail mail, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long mailId = cursor.getLong(cursor.getColumnIndex("mail_id"));
        String sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
        String maId = cursor.getString(cursor.getColumnIndex("ma_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        String cid = cursor.getString(cursor.getColumnIndex("cid"));
        String path = cursor.getString(cursor.getColumnIndex("path"));
        String encoding = cursor.getString(cursor.getColumnIndex("encoding"));
        long flag = cursor.getLong(cursor.getColumnIndex("flag"));
        String localPath = cursor.getString(cursor.getColumnIndex("localpath"));

        // The attachment's own mail_id comes from the row, not from the mail argument.
        MailAttachment attachment = new MailAttachmentBean(id, mailId, sectionId, maId, name, size, cid, path, encoding, flag, localPath);

        // Each attachment also carries a C35Attachment holding its maId, name, size and cid, with
        // the parent mail's maId as its mail id. That maId must already be set on mail, which
        // getMail does first.
        C35Attachment c35Attachment = new C35Attachment();
        c35Attachment.setMailId(mail.getMaId());
        c35Attachment.setId(attachment.getMaId());
        c35Attachment.setFileName(attachment.getName());
        c35Attachment.setFileSize(attachment.getSize());
        c35Attachment.setCid(attachment.getCid());

        attachment.setMaAttachment(c35Attachment);
        return attachment;
    }

    private static long setMail(MailFolder folder, Mail mail, SQLiteDatabase database) throws MailChatException {
        // The full column set is built once and reused for each update attempt and for the final
        // insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder_id", folder.getId());
        // uid and ma_id are written only when they differ from their defaults, so an update keeps
        // any value already stored. preview, plain_text and html_text follow the same rule, so
        // saving a Mail without a body keeps a body already stored.
        if (mail.getUid() != -1L) {
            contentValues.put("uid", mail.getUid());
        }

        if (mail.getMaId() != Mail.DEFAULT_MA_ID) {
            contentValues.put("ma_id", mail.getMaId());
        }

        // getDate must not return null, because its time is read without a check.
        contentValues.put("sent_date", mail.getDate().getTime());
        contentValues.put("subject", mail.getSubject());

        if (mail.getPreview() != Mail.DEFAULT_PREVIEW) {
            contentValues.put("preview", mail.getPreview());
        }

        if (mail.getPlain() != Mail.DEFAULT_PLAIN) {
            contentValues.put("plain_text", mail.getPlain());
        }

        if (mail.getHtml() != Mail.DEFAULT_HTML) {
            contentValues.put("html_text", mail.getHtml());
        }
        // Addresses are stored as the strings from generateAddressString. searchMail and
        // searchMailToSelf later match these strings with LIKE.
        contentValues.put("from_list", MailBean.generateAddressString(mail.getFrom()));
        contentValues.put("to_list", MailBean.generateAddressString(mail.getTo()));
        contentValues.put("cc_list", MailBean.generateAddressString(mail.getCc()));
        contentValues.put("bcc_list", MailBean.generateAddressString(mail.getBcc()));
        contentValues.put("att_count", mail.getAttachmentCount());
        contentValues.put("extra", mail.getExtra());
        contentValues.put("exception", mail.getException());
        contentValues.put("message_id", mail.getMessageId());
        contentValues.put("reference", mail.getReferences());
        contentValues.put("mailchat_id", mail.getMailchatId());
        contentValues.put("flag", mail.getFlag());
        contentValues.put("ismailencrypt", mail.IsEncrypt() ? 1 : 0);
        contentValues.put("decryptcontent", mail.getDecryptContent());
        contentValues.put("mailheader", mail.getMailHeader());
        contentValues.put("is_notshowinfo", mail.isNotShowInfo());
        contentValues.put("userid", mail.getUuid());
        contentValues.put("is_lanmail", mail.isLanMail() ? 1 : 0);
        contentValues.put("receiptmail", mail.isReceiptmail() ? 1 : 0);
        contentValues.put("receiptedmailinfo", mail.Receiptedmailinfo() ? 1 : 0);
        contentValues.put("mailencrypttype", mail.getMailencryptType());
        contentValues.put("mailcaldavid", mail.getMailCalenderidString());
        contentValues.put("mailtype", mail.getMailType());

        // Rows are matched by row id, then by mailchat_id within this folder, then by uid, then by
        // ma_id. The first step that updates at least one row wins, and if none matches the row is
        // inserted.
        int count = 0;
        long folderId = folder.getId();
        long id = mail.getId();
        String mailchatId = mail.getMailchatId();
        long uid = mail.getUid();
        String maId = mail.getMaId();

        // Example: a Mail with id -1 and uid 42, and a stored row with uid 42. The id and mailchat
        // steps are skipped (the second when the mailchat id is default or empty), and the uid
        // step updates that row and reads back its id.
        if (id != -1L) {
            count = database.update("mail", contentValues, "_id = ?",
                    new String[] {Long.toString(id)});
        }

        if ((count < 1) && (mailchatId != Mail.DEFAULT_MAILCHAT_ID) && (mailchatId.length() > 0)) {
            count = database.update("mail", contentValues, "mailchat_id = ? AND folder_id = ?",
                    new String[] {mailchatId, Long.toString(folderId)});
            // update returns only a count, so the row id is read back with the same condition. If
            // several rows share the key, all are updated and the first row's id is kept.
            if (count > 0) {
                Cursor cursor = null;
                try {
                    cursor = database.query("mail", null, "mailchat_id = ? AND folder_id = ?",
                            new String[] {mailchatId, Long.toString(folderId)}, null, null, null);
                    if (cursor.moveToNext()) {
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        if ((count < 1) && (uid != -1L)) {
            // The uid is matched across all folders, unlike the mailchat_id step above.
            count = database.update("mail", contentValues, "uid = ?", new String[]{Long.toString(uid)});
            if (count > 0) {
                Cursor cursor = null;
                try {
                    cursor = database.query("mail", null, "uid = ?", new String[]{Long.toString(uid)}, null, null, null);
                    if (cursor.moveToNext()) {
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        // The ma_id step is also not limited to a folder, and it runs only when the earlier steps
        // changed nothing.
        if ((count < 1) && (maId != Mail.DEFAULT_MA_ID) && (maId.length() > 0)) {
            count = database.update("mail", contentValues, "ma_id = ?", new String[] {maId});
            if (count > 0) {
                Cursor cursor = null;
                try {
                    cursor = database.query("mail", null, "ma_id = ?", new String[] {maId}, null, null, null);
                    if (cursor.moveToNext()) {
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        // No step matched, so a new row is inserted with the same values, and insert's result
        // becomes the id.
        if (count < 1) {
            id = database.insert("mail", null, contentValues);
        }

        // An id of -1 here means no row was updated or created, so nothing is stored on the Mail.
        if (id == -1L) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        } else {
            // When the Mail came with a row id, that row's attachment rows are deleted first. They
            // are then rewritten from the in-memory list, so the list replaces what was stored.
            // The old id is used because setId runs after this.
            if (mail.getId() != -1L) {
                deleteMailAttachments(mail, database);
            }
            mail.setId(id);

            List<MailAttachment> attachments = mail.getAttachments();
            if ((attachments != null) && (attachments.size() > 0)) {
                for (MailAttachment attachment : attachments) {
                    // Only attachments not yet tied to a mail, or tied to this mail's id, are
                    // written. Ones holding another mail's id are skipped.
                    if ((attachment.getMailId() == -1L) || (attachment.getMailId() == mail.getId())) {
                        setMailAttachment(mail, attachment, database);
                    }
                }
            }
            // The returned id is the same value just stored on mail.
            return id;
        }
    }

    /**
     * 设置邮件的附件信息
     * @param mail
     * @param mailAttachment
     * @param database
     * @return
     * @throws MailChatException
     */
    private static long setMailAttachment(Mail mail, MailAttachment mailAttachment, SQLiteDatabase database) throws MailChatException {
        // mail_id always comes from the mail argument, so writing an attachment also assigns it to
        // that mail.
        ContentValues contentValues = new ContentValues();
        contentValues.put("mail_id", mail.getId());
        contentValues.put("section_id", mailAttachment.getSectionId());
        contentValues.put("ma_id", mailAttachment.getMaId());
        contentValues.put("name", mailAttachment.getName());
        contentValues.put("size", mailAttachment.getSize());
        contentValues.put("cid", mailAttachment.getCid());
        contentValues.put("path", mailAttachment.getPath());
        contentValues.put("encoding", mailAttachment.getEncoding());
        contentValues.put("flag", mailAttachment.getFlag());
        contentValues.put("localpath", mailAttachment.getLocalPath());

        int count = 0;
        long id = mailAttachment.getId();
        String maId = mailAttachment.getMaId();

        // Same order as setMail: update by row id, then by maId, then insert.
        if (id != -1L) {
            count = database.update("attachment", contentValues, "_id = ?",
                    new String[] {Long.toString(id)});
        }

        if ((count < 1) && (maId != null) && (maId.length() > 0)) {
            count = database.update("attachment", contentValues, "ma_id = ?",
                    new String[] {maId});
        }

        if (count < 1) {
            // A row setMail dropped keeps its old id: other copies of the mail still name it.
            if (id != -1L) {
                contentValues.put("_id", id);
            }
            id = database.insert("attachment", null, contentValues);
            // The new id is stored on the attachment only if the insert succeeded. A failed insert
            // leaves -1 and reaches the exception below.
            if (id != -1L) {
                mailAttachment.setId(id);
            }
        }

        if (id == -1L) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }
        return id;
    }

    /**
     * 移动邮件到对应的目标文件夹
     * @param mail
     * @param targetFolder
     * @param database
     * @throws MailChatException
     */
    private static void moveMail(Mail mail, MailFolder targetFolder, SQLiteDatabase database) throws MailChatException {
        // Only folder_id changes. Every other column of the row stays as stored.
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder_id", targetFolder.getId());

        int count = 0;
        long id = mail.getId();
        String maId = mail.getMaId();

        // The row is found by id first and by maId second. If neither updates a row, the method
        // throws.
        if (id != -1L) {
            count = database.update("mail", contentValues, "_id = ?",
                    new String[] {Long.toString(id)});
        }

        if ((count < 1) && (maId != null) && (maId.length() > 0)) {
            count = database.update("mail", contentValues, "ma_id = ?",
                    new String[] {maId});
        }

        if (count < 1) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        } else {
            mail.setFolderId(targetFolder.getId());
            // uid is reset only on the Mail object. The stored uid column is unchanged, because
            // contentValues holds folder_id alone.
            mail.setUid(-1L);
            return;
        }
    }

    /**
     * 删除邮件信息
     * @param mail
     * @param permanent
     * @param database
     * @throws MailChatException
     */
    private static void deleteMail(Mail mail, boolean permanent, SQLiteDatabase database) throws MailChatException {
        // Forwards the mail's identifiers to the overload, which also serves deleteFolder from a
        // raw cursor row.
        deleteMail(mail.getId(), mail.getMaId(), permanent, database);
    }

    /**
     * 删除邮件相关信息
     * @param id
     * @param maId
     * @param permanent
     * @param database
     * @throws MailChatException
     */
    private static void deleteMail(long id, String maId, boolean permanent, SQLiteDatabase database) throws MailChatException {
        // Deletes by row id first. If that deletes nothing and a maId is given, the maId row's id
        // is read before its delete, so its attachment rows can still be found once the mail row
        // is gone.
        if (permanent) {
            int count = 0;
            if (id != -1L) {
                count = database.delete("mail", "_id = ?",
                        new String[]{Long.toString(id)});
            }

            if ((count < 1) && (maId != null) && (maId.length() > 0)) {
                Cursor cursor = null;
                try {
                    cursor = database.query("mail", null, "ma_id = ?", new String[]{maId}, null, null, null);
                    if (cursor.moveToNext()) {
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                count = database.delete("mail", "ma_id = ?",
                        new String[]{maId});
            }

            // Neither identifier matched a row, so nothing was deleted and the call fails.
            if (count < 1) {
                throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
            }

            // Attachment rows are removed after the mail row, keyed by the id found above.
            deleteMailAttachments(id, database);
        } else {
            // Otherwise the mail moves to the first folder whose type is TRASH. With no such
            // folder, the method throws before the mail is touched.
            ContentValues values = new ContentValues();
            long trashId = -1L;
            Cursor cursor = null;
            try {
                cursor = database.query("folder", null, "type = ?",
                        new String[] {String.valueOf(MailFolder.Type.TRASH.getValue())}, null, null, null);
                if (cursor.moveToNext()) {
                    trashId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (trashId == -1L) {
                throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
            }
            values.put("folder_id", trashId);

            int updateCount = 0;
            // Comparing the long with the int literal -1 widens the literal, so this is the same
            // -1L test used elsewhere.
            if (id != -1) {
                updateCount = database.update("mail", values, "_id = ?",
                        new String[] {Long.toString(id)});
            }

            if ((updateCount < 1) && (maId != null) && (maId.length() > 0)) {
                updateCount = database.update("mail", values, "ma_id = ?",
                        new String[] {maId});
            }

            // No row matched by id or maId, so the mail was not moved.
            if (updateCount < 1) {
                throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
            }
        }
    }

    private static void deleteMailAttachments(Mail mail, SQLiteDatabase database) throws MailChatException {
        // Uses the row id as it is on the Mail at the time of the call. setMail calls this before
        // it stores a new id.
        deleteMailAttachments(mail.getId(), database);
    }

    private static void deleteMailAttachments(long mailId, SQLiteDatabase database) throws MailChatException {
        // -1 means there is no row to key the delete on, so the call fails.
        if (mailId == -1L) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        } else {
            Cursor cursor = null;
            try {
                cursor = database.query("attachment", null, "mail_id = ?",
                        new String[] {Long.toString(mailId)}, null, null, null);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Every attachment row of the mail is removed in one statement. Files on disk are not
            // touched here.
            database.delete("attachment", "mail_id = ?",
                    new String[] {Long.toString(mailId)});
        }
    }

    /**
     * 设置邮件用户数据
     * @param mailAccount
     * @throws MailChatException
     */
    public synchronized void setMailUsers(MailAccount mailAccount) throws MailChatException {
        if (mailAccount == null) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        }

        // The account is copied into a final local so the anonymous callback can use it.
        LockableDatabase database = getDatabase(mailAccount);
        final MailAccount account = mailAccount;
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws MailChatException {
                setMailUser(account, database);
                return null;
            }
        });
    }

    /**
     * 设置用户的邮件信息
     * @param mailAccount 用户邮件信息
     * @param database 数据库实例
     * @return id
     * @throws MailChatException
     */
    private static long setMailUser(MailAccount mailAccount, SQLiteDatabase database) throws MailChatException {
        ContentValues values = new ContentValues();
        // The row holds the account's email and uuid.
        values.put("email", mailAccount.getEmail());
        values.put("userid", mailAccount.getUuid());
        long id = mailAccount.getId();
        // Each call tries a new insert without looking up an existing row first. The id read from
        // the account just before is replaced by the insert's result.
        id = database.insert("usermail",null,values);
        // On success the new row id is written back into the account.
        if (id != -1L){
            mailAccount.setId(id);
        }
        // insert returns -1 when the row could not be written, and that is reported as an illegal
        // parameter.
        if (id == -1L) {
            throw new MailChatException(ERROR_ILLEGAL_PARAMETER);
        } else {
            return  id;
        }
    }
}
