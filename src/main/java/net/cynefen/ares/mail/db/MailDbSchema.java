/*
 * Holds the table and column names of the local mail database and brings a stored database from
 * any earlier version up to version 20. doDbUpgrade calls upgradeDatabase, which runs its numbered
 * steps inside one transaction. A database at version N runs only the blocks for versions above N.
 * A database below version 10 is rebuilt from scratch, and a failed upgrade resets the version to
 * 0 so that a second pass drops and recreates every table. The column constants in the nested
 * classes must match the SQL written here.
 */
package net.cynefen.ares.mail.db;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.db.LockableDatabase;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;
import net.sqlcipher.database.SQLiteDatabase;

/*
 * 表结构及版本管理。
 */
class MailDbSchema implements LockableDatabase.SchemaDefinition {

    private static final String TAG = MailDbSchema.class.getSimpleName();
    /**
     * Created lazily by getInstance. The class keeps no per-instance state, so every instance
     * behaves the same.
     */
    protected static MailDbSchema instance;

    public static MailDbSchema getInstance() {
        if (instance == null) {
            instance = new MailDbSchema();
        }
        return instance;
    }

    /**
     * Column names of the folder table. Every one of these columns exists in the version 10 layout
     * created by dbCreateDatabaseFromScratch.
     */
    public static class FolderSchema {
        public final static String TABLE_NAME = "folder";
        public final static String ID = "_id";
        public final static String PARENT_ID = "parent_id";
        public final static String TYPE = "type";
        public final static String NAME = "name";
        public final static String PATH = "path";
        public final static String MA_ID = "ma_id";
        public final static String FLAG = "flag";
    }

    /**
     * Column names of the mail table. ID through FLAG are created in the version 10 layout.
     * EXCEPTION and every constant after it are added by the ALTER blocks for versions 11 to 20,
     * so queries that use them rely on the upgrade having run.
     */
    public static class MailSchema {
        public final static String TABLE_NAME = "mail";
        public final static String ID = "_id";
        public final static String FOLDER_ID = "folder_id";
        public final static String UID = "uid";
        public final static String MA_ID = "ma_id";
        public final static String DATE = "sent_date";
        public final static String SUBJECT = "subject";
        public final static String PREVIEW = "preview";
        public final static String PLAIN = "plain_text";
        public final static String HTML = "html_text";
        public final static String FROM = "from_list";
        public final static String TO = "to_list";
        public final static String CC = "cc_list";
        public final static String BCC = "bcc_list";
        public final static String ATT_COUNT = "att_count";
        public final static String EXTRA = "extra";
        public final static String FLAG = "flag";
        public final static String EXCEPTION = "exception";
        public final static String MESSAGE_ID = "message_id";
        public final static String REFERENCES = "reference";
        public final static String MAILCHAT_ID = "mailchat_id";
        public final static String ISMAILENCRYPT = "ismailencrypt";
        public final static String DECRYPTCONTENT = "decryptcontent";
        public final static String MAILHEADER = "mailheader";
        public final static String ISNOTSHOWINFO = "is_notshowinfo";
        public final static String UUID = "userid";
        public final static String ISLANMAIL = "is_lanmail";
        public final static String ISRECEIPTMAIL = "receiptmail";
        public final static String ISRECEIPTEDMAILINFO = "receiptedmailinfo";
        public final static String MAILENCRYPTTYPE = "mailencrypttype";
        public final static String MAILTYPE = "mailtype";
        public final static String MAILCALDAVID = "mailcaldavid";
    }

    /**
     * Column names of the attachment table. ENCODING is added at version 14 and LOCALPATH at
     * version 15; the rest come from the version 10 layout.
     */
    public static class AttachmentSchema {
        public final static String TABLE_NAME = "attachment";
        public final static String ID = "_id";
        public final static String MAIL_ID = "mail_id";
        public final static String SECTION_ID = "section_id";
        public final static String MA_ID = "ma_id";
        public final static String NAME = "name";
        public final static String SIZE = "size";
        public final static String CID = "cid";
        public final static String PATH = "path";
        public final static String FLAG = "flag";
        public final static String ENCODING = "encoding";
        public final static String LOCALPATH = "localpath";
    }

    /**
     * Column names of the usermail table. It is created in the version 10 layout, and no later
     * step changes it.
     */
    public static class User {
        public final static String TABLE_NAME = "usermail";
        public final static String ID = "_id";
        public final static String EMAIL = "email";
        public final static String UUID = "userid";
    }

    /**
     * Reports the target version, DB_VERSION, which is 20.
     */
    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    /**
     * If the first pass throws, its transaction is rolled back. Setting the version to 0 then
     * makes the second pass drop and recreate all tables, so local mail data is discarded. An
     * exception from the second pass propagates to the caller.
     */
    @Override
    public void doDbUpgrade(final SQLiteDatabase db) {
        try {
            upgradeDatabase(db);
        } catch (Exception e) {
            Log.e(TAG, "数据库升级失败，重置数据库", e);
            db.setVersion(0);
            upgradeDatabase(db);
        }
    }

    /**
     * Runs every step whose version is above the stored one, then stores DB_VERSION, all in one
     * transaction, so a failing step leaves the database as it was. For example, a database at
     * version 17 runs only the 18, 19 and 20 blocks, which add receiptmail, receiptedmailinfo,
     * mailencrypttype, mailcaldavid and mailtype.
     */
    private void upgradeDatabase(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Below version 10 the old layout is not migrated: the tables are dropped and
            // recreated in the version 10 form. The later blocks still run afterwards and add
            // their columns, so a new database ends up with the full layout.
            if (db.getVersion() < 10) {
                dbCreateDatabaseFromScratch(db);
            }

            // A new step goes at the end with the next version number, and DB_VERSION must be
            // raised to match. Otherwise databases already at the old version never run the new
            // block.
            if (db.getVersion() < 11) {
                db.execSQL("ALTER TABLE mail ADD COLUMN exception TEXT DEFAULT " + Mail.DEFAULT_EXCEPTION);
            }

            if (db.getVersion() < 12) {
                db.execSQL("ALTER TABLE mail ADD COLUMN message_id TEXT DEFAULT " + Mail.DEFAULT_MESSAGE_ID);
                db.execSQL("ALTER TABLE mail ADD COLUMN reference TEXT DEFAULT " + Mail.DEFAULT_REFERENCES);
            }

            if (db.getVersion() < 13) {
                db.execSQL("ALTER TABLE mail ADD COLUMN mailchat_id TEXT DEFAULT " + Mail.DEFAULT_MAILCHAT_ID);
            }

            if (db.getVersion() < 14) {
                db.execSQL("ALTER TABLE attachment ADD COLUMN encoding TEXT DEFAULT base64");
            }
            if (db.getVersion() < 15) {
                db.execSQL("ALTER TABLE attachment ADD COLUMN localpath TEXT DEFAULT " + MailAttachment.DEFAULT_LOCALPATH);
                db.execSQL("ALTER TABLE mail ADD COLUMN ismailencrypt TEXT DEFAULT 0");
                db.execSQL("ALTER TABLE mail ADD COLUMN decryptcontent TEXT DEFAULT " + Mail.DEFAULT_DECRYPTCONTENT);
                db.execSQL("ALTER TABLE mail ADD COLUMN mailheader TEXT DEFAULT " + Mail.DEFAULT_MAILHEADER);
                db.execSQL("ALTER TABLE mail ADD  COLUMN is_notshowinfo TEXT DEFAULT 0");
            }
            if (db.getVersion() < 16) {
                db.execSQL("ALTER TABLE mail ADD COLUMN userid TEXT DEFAULT " + Mail.DEFAULT_UUID);
            }
            if (db.getVersion() < 17) {
                db.execSQL("ALTER TABLE mail ADD COLUMN is_lanmail TEXT DEFAULT 0");
            }
            if (db.getVersion() < 18) {
                db.execSQL("ALTER TABLE mail ADD COLUMN receiptmail TEXT DEFAULT 0");
                db.execSQL("ALTER TABLE mail ADD COLUMN receiptedmailinfo TEXT DEFAULT 0");
            }
            if (db.getVersion() < 19) {
                db.execSQL("ALTER TABLE mail ADD COLUMN mailencrypttype TEXT DEFAULT 1");
            }

            if (db.getVersion() < 20) {
                db.execSQL("ALTER TABLE mail ADD COLUMN mailcaldavid");
                db.execSQL("ALTER TABLE mail ADD COLUMN mailtype TEXT DEFAULT 0");
            }

            // The transaction is marked successful only after every step and the version update
            // ran without throwing. endTransaction in finally then commits, or rolls back if an
            // exception skipped this point.
            db.setVersion(DB_VERSION);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Throws if the run ended without reaching DB_VERSION. On the first pass, doDbUpgrade
        // catches this and falls back to a full reset.
        if (db.getVersion() != DB_VERSION) {
            throw new RuntimeException("数据库升级失败");
        }
    }

    /**
     * Drops and recreates the folder, mail, attachment and usermail tables in their version 10
     * layout, losing any existing rows. Ids autoincrement, numeric columns default to 0 or -1, and
     * text defaults come from the model classes' DEFAULT_ constants.
     */
    private static void dbCreateDatabaseFromScratch(SQLiteDatabase db) {
        // 文件夹表
        db.execSQL("DROP TABLE IF EXISTS " + FolderSchema.TABLE_NAME);
        db.execSQL("CREATE TABLE " + FolderSchema.TABLE_NAME + " (" +
                FolderSchema.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FolderSchema.PARENT_ID + " INTEGER DEFAULT 0, " +
                FolderSchema.TYPE + " INTEGER DEFAULT 0, " +
                FolderSchema.NAME + " TEXT DEFAULT " + MailFolder.DEFAULT_NAME + ", " +
                FolderSchema.PATH + " TEXT DEFAULT " + MailFolder.DEFAULT_PATH + ", " +
                FolderSchema.MA_ID + " TEXT DEFAULT " + MailFolder.DEFAULT_MA_ID + ", " +
                FolderSchema.FLAG + " INTEGER DEFAULT 0" +
                ")");

        // 邮件表
        db.execSQL("DROP TABLE IF EXISTS " + MailSchema.TABLE_NAME);
        db.execSQL("CREATE TABLE " + MailSchema.TABLE_NAME + " (" +
                MailSchema.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MailSchema.FOLDER_ID + " INTEGER DEFAULT -1, " +
                MailSchema.UID + " INTEGER DEFAULT -1, " +
                MailSchema.MA_ID + " TEXT DEFAULT " + Mail.DEFAULT_MA_ID + ", " +
                MailSchema.DATE + " INTEGER DEFAULT -1, " +
                MailSchema.SUBJECT + " TEXT DEFAULT " + Mail.DEFAULT_SUBJECT + ", " +
                MailSchema.PREVIEW + " TEXT DEFAULT " + Mail.DEFAULT_PREVIEW + ", " +
                MailSchema.PLAIN + " TEXT DEFAULT " + Mail.DEFAULT_PLAIN + ", " +
                MailSchema.HTML + " TEXT DEFAULT " + Mail.DEFAULT_HTML + ", " +
                MailSchema.FROM + " TEXT DEFAULT " + Mail.DEFAULT_FROM + ", " +
                MailSchema.TO + " TEXT DEFAULT " + Mail.DEFAULT_TO + ", " +
                MailSchema.CC + " TEXT DEFAULT " + Mail.DEFAULT_CC + ", " +
                MailSchema.BCC + " TEXT DEFAULT " + Mail.DEFAULT_BCC + ", " +
                MailSchema.ATT_COUNT + " INTEGER DEFAULT -1, " +
                MailSchema.EXTRA + " TEXT DEFAULT " + Mail.DEFAULT_EXTRA + ", " +
                MailSchema.FLAG + " INTEGER DEFAULT 0" +
                ")");

        // 附件表
        db.execSQL("DROP TABLE IF EXISTS " + AttachmentSchema.TABLE_NAME);
        db.execSQL("CREATE TABLE " + AttachmentSchema.TABLE_NAME + " (" +
                AttachmentSchema.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                AttachmentSchema.MAIL_ID + " INTEGER DEFAULT -1, " +
                AttachmentSchema.SECTION_ID + " TEXT DEFAULT " + MailAttachment.DEFAULT_SECTION_ID + ", " +
                AttachmentSchema.MA_ID + " TEXT DEFAULT " + MailAttachment.DEFAULT_MA_ID + ", " +
                AttachmentSchema.NAME + " TEXT DEFAULT " + MailAttachment.DEFAULT_NAME + ", " +
                AttachmentSchema.SIZE + " INTEGER DEFAULT -1, " +
                AttachmentSchema.CID + " TEXT DEFAULT " + MailAttachment.DEFAULT_CID + ", " +
                AttachmentSchema.PATH + " TEXT DEFAULT " + MailAttachment.DEFAULT_PATH + ", " +
                AttachmentSchema.FLAG + " INTEGER DEFAULT 0" +
                ")");
        // 系统用户表
        db.execSQL("DROP TABLE IF EXISTS " + User.TABLE_NAME);
        db.execSQL("CREATE TABLE " + User.TABLE_NAME + " (" +
                User.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                User.EMAIL + " TEXT DEFAULT " + MailAccount.DEFAULT_USEREMAIL + ", " +
                User.UUID + " TEXT DEFAULT " + MailAccount.DEFAULT_USERUUID +
                ")");
    }

    // 数据库版本
    private static final int DB_VERSION = 20;
}
