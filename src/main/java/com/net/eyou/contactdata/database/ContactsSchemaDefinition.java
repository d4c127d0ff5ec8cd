/*
 * Builds one account's SQLCipher contacts database: getVersion reports 1, and doDbUpgrade creates
 * all five tables only when the stored version is below 1, then records the version, all in a
 * single transaction. Each CREATE TABLE takes its column names from a Schemas enum and lists them
 * in that enum's constant order. Every table is dropped before it is created, so running the
 * creation step again discards stored data.
 */
package com.net.eyou.contactdata.database;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.db.LockableDatabase;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 通讯录库（每个帐号一个）的建表与升级。列的顺序必须与 Schemas 中枚举常量的顺序一致。
 */
public class ContactsSchemaDefinition implements LockableDatabase.SchemaDefinition {
    private static final String TAG = ContactsSchemaDefinition.class.getSimpleName();
    /**
     * Raising this alone changes no existing database: doDbUpgrade has a step only for versions
     * below 1.
     */
    private static final int DB_VERSION = 1;

    private final String mAccountEmail;

    public ContactsSchemaDefinition(String accountEmail) {
        mAccountEmail = accountEmail;
    }

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    /**
     * 在一个事务内建表并写入版本；失败时整体回滚，异常交给调用者。
     */
    @Override
    public void doDbUpgrade(SQLiteDatabase db) {
        // A new database reports version 0 here, since SQLite starts user_version at 0.
        Log.i(TAG, "contacts db of " + mAccountEmail + " from version " + db.getVersion() + " to " + DB_VERSION);
        db.beginTransaction();
        try {
            // Version 0 gets every table; a database already at 1 skips creation and only has its
            // version written again, so its rows survive.
            if (db.getVersion() < 1) {
                createTables(db);
            }
            // Written inside the transaction, so if createTables throws, the version stays below 1
            // and the tables are built again on the next open.
            db.setVersion(DB_VERSION);
            // endTransaction in the finally commits only when this mark was reached; an exception
            // skips it, so everything above rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void createTables(SQLiteDatabase db) {
        // Any existing contact table is dropped with its rows, so the CREATE below always uses
        // this column list.
        db.execSQL("DROP TABLE IF EXISTS contact");
        // EMAIL is NOT NULL UNIQUE, so there is one row per address; the counts and the DELETED,
        // IS_EIS_CONTACT and USED_MAILCHAT flags start at 0 when an insert omits them.
        db.execSQL("CREATE TABLE contact ("
                + Schemas.ContactsSchemaColumns.EMAIL + " TEXT NOT NULL UNIQUE, "
                + Schemas.ContactsSchemaColumns.NAME + " TEXT, "
                + Schemas.ContactsSchemaColumns.COMPANY + " TEXT, "
                + Schemas.ContactsSchemaColumns.DEPARTMENT + " TEXT, "
                + Schemas.ContactsSchemaColumns.POSITION + " TEXT, "
                + Schemas.ContactsSchemaColumns.SEND_COUNT + " INTEGER DEFAULT 0, "
                + Schemas.ContactsSchemaColumns.RECEIVE_COUNT + " INTEGER DEFAULT 0, "
                + Schemas.ContactsSchemaColumns.DELETED + " INTEGER DEFAULT 0, "
                + Schemas.ContactsSchemaColumns.AVATAR_HASH + " TEXT, "
                + Schemas.ContactsSchemaColumns.IS_EIS_CONTACT + " INTEGER DEFAULT 0, "
                + Schemas.ContactsSchemaColumns.USED_MAILCHAT + " INTEGER DEFAULT 0, "
                + Schemas.ContactsSchemaColumns.MAIL_NAME + " TEXT, "
                + Schemas.ContactsSchemaColumns.PHONE + " TEXT, "
                + Schemas.ContactsSchemaColumns.WORK_NUM + " TEXT)");

        db.execSQL("DROP TABLE IF EXISTS contacts_remark");
        // EMAIL is UNIQUE here too, so each address has at most one remark row; IMPORTANT starts
        // at 0.
        db.execSQL("CREATE TABLE contacts_remark ("
                + Schemas.ContactsRemarkSchemaColumns.EMAIL + " TEXT NOT NULL UNIQUE, "
                + Schemas.ContactsRemarkSchemaColumns.NAME + " TEXT, "
                + Schemas.ContactsRemarkSchemaColumns.COMPANY + " TEXT, "
                + Schemas.ContactsRemarkSchemaColumns.DEPARTMENT + " TEXT, "
                + Schemas.ContactsRemarkSchemaColumns.POSITION + " TEXT, "
                + Schemas.ContactsRemarkSchemaColumns.PHONES + " TEXT, "
                + Schemas.ContactsRemarkSchemaColumns.ADDRESS + " TEXT, "
                + Schemas.ContactsRemarkSchemaColumns.OTHERS + " TEXT, "
                + Schemas.ContactsRemarkSchemaColumns.IMPORTANT + " INTEGER DEFAULT 0)");

        db.execSQL("DROP TABLE IF EXISTS enterprise_contacts");
        // EMAIL is the primary key, so each eis member is stored once; SORTID and TOPID start at
        // 0.
        db.execSQL("CREATE TABLE enterprise_contacts ("
                + Schemas.EnterpriseContactsSchemaColumns.EMAIL + " TEXT PRIMARY KEY, "
                + Schemas.EnterpriseContactsSchemaColumns.NAME + " TEXT, "
                + Schemas.EnterpriseContactsSchemaColumns.NICK_NAME + " TEXT, "
                + Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT + " INTEGER DEFAULT 0, "
                + Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH + " TEXT, "
                + Schemas.EnterpriseContactsSchemaColumns.SORTID + " INTEGER DEFAULT 0, "
                + Schemas.EnterpriseContactsSchemaColumns.TOPID + " INTEGER DEFAULT 0, "
                + Schemas.EnterpriseContactsSchemaColumns.PHONE + " TEXT, "
                + Schemas.EnterpriseContactsSchemaColumns.COMPANY + " TEXT)");

        db.execSQL("DROP TABLE IF EXISTS enterprise_department");
        // SORT_ID is TEXT, unlike SORTID in enterprise_contacts, so ordering by it compares
        // strings: "10" sorts before "9".
        db.execSQL("CREATE TABLE enterprise_department ("
                + Schemas.EnterpriseDepartmentSchemaColumns.ID + " TEXT PRIMARY KEY, "
                + Schemas.EnterpriseDepartmentSchemaColumns.NAME + " TEXT, "
                + Schemas.EnterpriseDepartmentSchemaColumns.PARENT_ID + " TEXT, "
                + Schemas.EnterpriseDepartmentSchemaColumns.SORT_ID + " TEXT, "
                + Schemas.EnterpriseDepartmentSchemaColumns.IS_OPEN + " INTEGER DEFAULT 0, "
                + Schemas.EnterpriseDepartmentSchemaColumns.MEMBER_TOTAL_COUNT + " INTEGER DEFAULT 0, "
                + Schemas.EnterpriseDepartmentSchemaColumns.CHILD_DEPARTMENT_COUNT + " INTEGER DEFAULT 0)");

        db.execSQL("DROP TABLE IF EXISTS enterprise_contacts_department");
        // The (DEPARTMENT_ID, CONTACTS_EMAIL) pair is unique, so a member may be linked to several
        // departments but only once to each, and IS_LEADER is kept per link.
        db.execSQL("CREATE TABLE enterprise_contacts_department ("
                + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID + " TEXT, "
                + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL + " TEXT, "
                + Schemas.EnterpriseContactDepartmentSchemaColumns.NAME + " TEXT, "
                + Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER + " INTEGER DEFAULT 0, "
                + "UNIQUE (" + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID + ", "
                + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL + "))");
    }
}
