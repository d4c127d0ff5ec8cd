/*
 * Stores and reads one mail account's contact data in a local database file, and runs server
 * contact searches. getInstance keeps one repository per account email, and each repository opens
 * its own LockableDatabase. There are three groups of tables: personal contacts, their remarks,
 * and the enterprise directory (departments, enterprise contacts, and the contact-to-department
 * relation). Every database method wraps its SQL in a DbCallback passed to database.execute. The
 * cursor mappers at the bottom read SELECT * rows by position, using the declaration order of each
 * Schemas enum plus running offsets that follow the table order in each query. The search methods
 * call Protocol asynchronously and hand the results to the caller's callback, list and listener
 * from inside the network callbacks.
 */
package com.net.eyou.contactdata.database;

import android.content.ContentValues;
import android.content.Context;

import com.net.eyou.contactdata.business.callback.SearchContactCallback;
import com.net.eyou.contactdata.model.ContactInfo;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.model.ContactRemarkInfo;
import com.net.eyou.contactdata.model.GroupEntity;
import com.net.eyou.contactdata.model.GroupReusltEntity;
import com.net.eyou.contactdata.model.SearchUser;
import com.net.eyou.contactdata.model.SearchmList;
import com.net.eyou.contactdata.model.USerReusltEntity;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.model.eis.ContactEISInfo;
import com.net.eyou.contactdata.model.eis.EISNode;
import com.net.eyou.contactdata.util.GsonUtils;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.contact.LocalContactManager;
import net.cynefen.ares.framework.ContactResultListener;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.db.LockableDatabase;
import net.cynefen.ares.framework.util.Md5Utils;
import net.cynefen.ares.framework.util.SystemTool;
import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactRepository {

    /**
     * Per-account database, opened once in the constructor. Every query and write in this class
     * goes through its execute method.
     */
    private LockableDatabase database;

    /**
     * Cache of repositories keyed by account email. Entries are never removed, so each account
     * keeps the instance and open database created on its first getInstance call.
     */
    private static ConcurrentMap<String, ContactRepository> sRepositories = new ConcurrentHashMap<>();

    /**
     * One monitor object per account email. getInstance synchronizes on it so two threads cannot
     * build two repositories for the same account, while different accounts do not block each
     * other.
     */
    private static ConcurrentMap<String, Object> sAccountLocks = new ConcurrentHashMap<>();
    private static final String CONTACT_STORE_SUFFIX = ".contacts";
    /**
     * Context given to the first getInstance call for this account. searchResult reads the channel
     * from it; later getInstance calls with another context do not replace it.
     */
    private Context context;

    /**
     * Names the file from Md5Utils.getMd5 of the account email plus ".contacts", so each account
     * gets a separate store. ContactsSchemaDefinition receives the same email. Any failure in open
     * is rethrown as a plain Exception that carries only the original's toString text.
     */
    private ContactRepository(Context context, String accountEmail) throws Exception {
        this.context = context;
        database = new LockableDatabase(context, Md5Utils.getMd5(accountEmail) + CONTACT_STORE_SUFFIX,
                new ContactsSchemaDefinition(accountEmail));
        database.setStorageProviderId("Internal Storage");
        try {
            database.open();
        } catch (Exception e) {
            throw new Exception("" + e.toString());
        }
    }

    /**
     * Lazily creates and caches the repository for acc's email. putIfAbsent makes every thread get
     * the same lock object for an email; a thread that loses the race simply discards its new
     * Object. The check and the put both run under that lock, so the constructor runs at most once
     * per email.
     */
    public static ContactRepository getInstance(Account acc, Context ApplicationContext) throws Exception {
        String accountEmail = acc.getEmail();
        sAccountLocks.putIfAbsent(accountEmail, new Object());
        synchronized (sAccountLocks.get(accountEmail)) {
            ContactRepository repository = sRepositories.get(accountEmail);
            if (repository == null) {
                repository = new ContactRepository(ApplicationContext, accountEmail);
                sRepositories.put(accountEmail, repository);
            }
            return repository;
        }
    }

    /**
     * Row cap used in the LIMIT clause of getFrequentContact.
     */
    private static int MAX_LOAD_FREQUENT_CONTACT_COUNT = 100;

    /**
     * Writes one page of directory data fetched from the server. A GroupReusltEntity becomes
     * department rows under its pid, and a USerReusltEntity becomes enterprise contacts plus their
     * department relations. Any other object type writes nothing. Because replace is used, a row
     * that clashes with an existing key replaces it instead of failing.
     */
    public void saveOrUpdateContaict(final Object object) throws MailChatException {
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException, MailChatException {
                long runStartTmie = System.currentTimeMillis();
                try {
                    // Each group becomes a department whose parent is the result's pid. Sort id,
                    // open flag and member count are fixed at 0, and the child count comes from
                    // the result, so for example pid "7" with childCount 3 gives each listed group
                    // PARENT_ID "7" and CHILD_DEPARTMENT_COUNT 3.
                    if (object instanceof GroupReusltEntity) {
                        GroupReusltEntity reusltEntity = (GroupReusltEntity) object;
                        List<GroupEntity> groupEntities = reusltEntity.getGroup();
                        for (GroupEntity group : groupEntities) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.ID + "", group.getGroup_id());
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.NAME + "", group.getGroup_name());
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.PARENT_ID + "", reusltEntity.getPid());
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.SORT_ID + "", "0");
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.IS_OPEN + "", 0);
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.MEMBER_TOTAL_COUNT + "", 0);
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.CHILD_DEPARTMENT_COUNT + "", reusltEntity.getChildCount());
                            // replace returns the new row id or -1 on failure, so the debug log
                            // line appears only for rows that were actually written.
                            if (database.replace(
                                    "enterprise_department",
                                    null, contentValues) > 0) {
                                Log.d("Insert Department：", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            }

                        }
                    } else if (object instanceof USerReusltEntity) {
                        // If getUser returns null, the for-each throws a NullPointerException,
                        // which the catch below wraps like any other failure.
                        USerReusltEntity reusltEntity = (USerReusltEntity) object;
                        List<UserEntity> groupEntities = reusltEntity.getUser();
                        for (UserEntity user : groupEntities) {
                            ContentValues contentValues = new ContentValues();
                            // The email is built as an + "@" + dn. The same expression is the
                            // relation's CONTACTS_EMAIL below, and the joins in getEISNodes and
                            // the contact queries match on that value.
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.EMAIL + "", user.getAn() + "@" + user.getDn());
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.NAME + "", user.getRn());
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.NICK_NAME + "", user.getReal_name());
                            // Users from this source are always stored as MailChat users, with an
                            // empty avatar hash and zero sort and top ids. Phone and company are
                            // set only when non-blank, so a blank value leaves that column out of
                            // the row.
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT + "", 1);
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH + "", "");
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.SORTID + "", 0);
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.TOPID + "", 0);
                            if (!StringUtils.isBlank(user.getMobile())) {
                                contentValues.put(Schemas.EnterpriseContactsSchemaColumns.PHONE + "", user.getMobile());
                            }
                            if (!StringUtils.isBlank(user.getDn())) {
                                contentValues.put(Schemas.EnterpriseContactsSchemaColumns.COMPANY + "", user.getDn());
                            }
                            if (database.replace("enterprise_contacts", null, contentValues) > 0) {
                                Log.d("Insert Department：", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            }

                            // Links the user to the department the page was fetched for, using the
                            // same pid as the department rows, with the leader flag fixed at 0 and
                            // the display name rn copied in. getLoadUsersInfo later reads that
                            // name back.
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put(Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID + "", reusltEntity.getPid());
                            contentValues2.put(Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL + "", user.getAn() + "@" + user.getDn());
                            contentValues2.put(Schemas.EnterpriseContactDepartmentSchemaColumns.NAME + "", user.getRn());
                            contentValues2.put(Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER + "", 0);
                            if (database.replace(
                                    "enterprise_contacts_department",
                                    null, contentValues2) > 0) {
                                Log.d("Insert Department：", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            }

                        }
                    }

                } catch (Exception e) {
                    Log.e("xx", "xx cleanAllAndSaveEnterpriseContact false" + e.toString());
                    throw new LockableDatabase.WrappedException(e);
                }

                long runTime = System.currentTimeMillis() - runStartTmie;
                Log.d("xxx", "EIS 数据库更新完成, duration = " + runTime);
                return null;
            }
        });
    }

    /**
     * Builds the flat directory tree: first one node for each contact-to-department relation row,
     * then one node for each department, marked as a parent. An inner join ties contacts to
     * departments, so a contact with no relation row is left out, and a contact in two departments
     * appears twice. The two LEFT JOINs add remark and personal-contact columns when present and
     * nulls otherwise.
     */
    public List<EISNode> getEISNodes() throws Exception {
        // Column order in the result is enterprise_contacts, enterprise_department,
        // enterprise_contacts_department, then contacts_remark, then contact. cursorToEISNode
        // depends on that order for its offsets, so reordering the FROM list or the joins breaks
        // the mapping.
        final String sql = "SELECT * FROM (SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department WHERE enterprise_contacts."
                + Schemas.EnterpriseContactsSchemaColumns.EMAIL
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL
                + " AND enterprise_department."
                + Schemas.EnterpriseDepartmentSchemaColumns.ID
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID
                + " ) AS eis_contact LEFT JOIN contacts_remark AS remark ON remark."
                + Schemas.ContactsRemarkSchemaColumns.EMAIL
                + " = eis_contact." + Schemas.EnterpriseContactsSchemaColumns.EMAIL
                + " LEFT JOIN contact AS contact ON contact." + Schemas.ContactsSchemaColumns.EMAIL
                + " = eis_contact." + Schemas.EnterpriseContactsSchemaColumns.EMAIL;

        return database.execute(false, new LockableDatabase.DbCallback<List<EISNode>>() {
            @Override
            public List<EISNode> doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                long runStartTmie = System.currentTimeMillis();
                List<EISNode> eisNodes = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, null);
                    List<EISNode> user_eisNodes = new ArrayList<>();
                    // Rows are collected into a local list and then appended, so contact nodes
                    // always come before department nodes in the returned list.
                    while (cursor.moveToNext()) {
                        EISNode eisNode = cursorToEISNode(cursor);
                        user_eisNodes.add(eisNode);
                    }
                    eisNodes.addAll(user_eisNodes);
                } finally {
                    // The first cursor is closed and cleared before the second query reuses the
                    // variable, so only one cursor is open at a time.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                // Load departments
                String sql_d = "SELECT *FROM enterprise_department";
                cursor = null;
                try {
                    cursor = database.rawQuery(sql_d, null);

                    List<EISNode> departmens = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Department rows come from a single-table query, so
                        // cursorToEISNode_Department reads plain ordinals with no offset.
                        // setIsParent marks them apart from the contact nodes above.
                        EISNode eisNode_d = cursorToEISNode_Department(cursor);
                        eisNode_d.setIsParent(true);
                        departmens.add(eisNode_d);
                    }

                    eisNodes.addAll(departmens);

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                long runTime = System.currentTimeMillis() - runStartTmie;
                Log.d("xxx", "eis db load duration = " + runTime);
                return eisNodes;
            }
        });
    }
    /**
     * Runs the same two queries as getEISNodes and returns the same shape: relation-row contact
     * nodes first, then every department as a parent node.
     */
    public List<EISNode> getEISNodes1() throws Exception {
        final String sql = "SELECT * FROM (SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department WHERE enterprise_contacts."
                + Schemas.EnterpriseContactsSchemaColumns.EMAIL
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL
                + " AND enterprise_department."
                + Schemas.EnterpriseDepartmentSchemaColumns.ID
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID
                + " ) AS eis_contact LEFT JOIN contacts_remark AS remark ON remark."
                + Schemas.ContactsRemarkSchemaColumns.EMAIL
                + " = eis_contact." + Schemas.EnterpriseContactsSchemaColumns.EMAIL
                + " LEFT JOIN contact AS contact ON contact." + Schemas.ContactsSchemaColumns.EMAIL
                + " = eis_contact." + Schemas.EnterpriseContactsSchemaColumns.EMAIL;

        return database.execute(false, new LockableDatabase.DbCallback<List<EISNode>>() {
            @Override
            public List<EISNode> doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                long runStartTmie = System.currentTimeMillis();
                List<EISNode> eisNodes = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, null);
                    List<EISNode> user_eisNodes = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        EISNode eisNode = cursorToEISNode(cursor);
                        user_eisNodes.add(eisNode);
                    }
                    eisNodes.addAll(user_eisNodes);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                // Load departments
                String sql_d = "SELECT *FROM enterprise_department";
                cursor = null;
                try {
                    cursor = database.rawQuery(sql_d, null);

                    List<EISNode> departmens = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        EISNode eisNode_d = cursorToEISNode_Department(cursor);
                        eisNode_d.setIsParent(true);
                        departmens.add(eisNode_d);
                    }

                    eisNodes.addAll(departmens);

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                long runTime = System.currentTimeMillis() - runStartTmie;
                Log.d("xxx", "eis db load duration = " + runTime);
                return eisNodes;
            }
        });
    }

    /**
     * Lists non-deleted personal contacts whose email ends with myDomain, sorted by email. Each
     * row carries its remark and enterprise-directory columns when present. The bound pattern is
     * "%" + myDomain, so any address whose text merely ends with that string also matches. A null
     * myDomain becomes the pattern "%null".
     */
    public List<ContactInfoWrapper> getSameDomainContacts(final String myDomain) throws Exception {
        // LIKE uses '/' as its escape character, so a % or _ in myDomain acts as a wildcard unless
        // the caller has escaped it as sqliteEscape does. SQLite's LIKE ignores case for ASCII
        // letters.
        final String sql = "SELECT * FROM contact LEFT JOIN contacts_remark ON (contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = contacts_remark." + Schemas.ContactsRemarkSchemaColumns.EMAIL + ")" +
                " LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info " + "ON contact." + Schemas.ContactsSchemaColumns.EMAIL + " = eis_info." +
                Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " WHERE contact." + Schemas.ContactsSchemaColumns.DELETED + " = 0 AND contact." +
                Schemas.ContactsSchemaColumns.EMAIL + " LIKE ? ESCAPE '/' " + "ORDER BY contact." +
                Schemas.ContactsSchemaColumns.EMAIL + " ASC ";
        return database.execute(false, new LockableDatabase.DbCallback<List<ContactInfoWrapper>>() {
            @Override
            public List<ContactInfoWrapper> doDbWork(SQLiteDatabase database)
                    throws LockableDatabase.WrappedException, MailChatException {
                final List<ContactInfoWrapper> contactInfos = new LinkedList<>();
                Cursor cursor = null;
                try {

                    cursor = database.rawQuery(sql, new String[]{"%" + myDomain});

                    while (cursor.moveToNext()) {
                        // The column layout is contact, contacts_remark, then the eis_info columns
                        // (enterprise_contacts, enterprise_department, relation), which is the
                        // layout cursorToContactInfoWrapper_Contact_Remark_Eis expects.
                        ContactInfoWrapper wrapper = cursorToContactInfoWrapper_Contact_Remark_Eis(cursor);
                        contactInfos.add(wrapper);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return contactInfos;
            }
        });
    }


    /**
     * Returns non-deleted contacts whose remark is flagged important, sorted by email. The filter
     * is on the LEFT JOINed remark, so a contact with no remark row has a NULL IMPORTANT value and
     * is left out.
     */
    public List<ContactInfoWrapper> getImportantContact() throws Exception {
        final String sql = "SELECT * FROM contact LEFT JOIN contacts_remark ON (contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = contacts_remark." + Schemas.ContactsRemarkSchemaColumns.EMAIL + ")" +
                " LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info " + "ON contact." + Schemas.ContactsSchemaColumns.EMAIL + " = eis_info." +
                Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " WHERE contact." + Schemas.ContactsSchemaColumns.DELETED + " = 0" +
                " AND contacts_remark." + Schemas.ContactsRemarkSchemaColumns.IMPORTANT + " = 1" +
                " ORDER BY contact." + Schemas.ContactsSchemaColumns.EMAIL + " ASC ";
        return database.execute(false, new LockableDatabase.DbCallback<List<ContactInfoWrapper>>() {
            @Override
            public List<ContactInfoWrapper> doDbWork(SQLiteDatabase database)
                    throws LockableDatabase.WrappedException, MailChatException {
                final List<ContactInfoWrapper> contactInfos = new LinkedList<>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, null);

                    while (cursor.moveToNext()) {
                        ContactInfoWrapper contactInfo = cursorToContactInfoWrapper_Contact_Remark_Eis(cursor);
                        contactInfos.add(contactInfo);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return contactInfos;
            }
        });
    }

    /**
     * Returns non-deleted contacts whose IS_EIS_CONTACT flag is 0, meaning rows not marked by
     * batchUpdateContactEIS, sorted by email, with the same remark and directory columns as the
     * other list queries.
     */
    public List<ContactInfoWrapper> getPersonalContact() throws Exception {
        final String sql = "SELECT * FROM contact LEFT JOIN contacts_remark ON (contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = contacts_remark." + Schemas.ContactsRemarkSchemaColumns.EMAIL + ")" +
                " LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info " + "ON contact." + Schemas.ContactsSchemaColumns.EMAIL + " = eis_info." +
                Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " WHERE contact." + Schemas.ContactsSchemaColumns.DELETED + " = 0" +
                " AND contact." + Schemas.ContactsSchemaColumns.IS_EIS_CONTACT + " = 0 " +
                " ORDER BY contact." + Schemas.ContactsSchemaColumns.EMAIL + " ASC ";
        return database.execute(false, new LockableDatabase.DbCallback<List<ContactInfoWrapper>>() {
            @Override
            public List<ContactInfoWrapper> doDbWork(SQLiteDatabase database)
                    throws LockableDatabase.WrappedException, MailChatException {
                final List<ContactInfoWrapper> contactInfos = new LinkedList<>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, null);

                    while (cursor.moveToNext()) {
                        ContactInfoWrapper contactInfo = cursorToContactInfoWrapper_Contact_Remark_Eis(cursor);
                        contactInfos.add(contactInfo);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return contactInfos;
            }
        });
    }

    /**
     * The complement of getSameDomainContacts: non-deleted contacts whose email does not end with
     * myDomain, using the same "%" + myDomain pattern and '/' escape, so the two results together
     * cover every non-deleted contact with a non-null email.
     */
    public List<ContactInfoWrapper> getContactsExcludeDomain(final String myDomain) throws Exception {
        final String sql = "SELECT * FROM contact LEFT JOIN contacts_remark ON (contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = contacts_remark." + Schemas.ContactsRemarkSchemaColumns.EMAIL + ")" +
                " LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info " + "ON contact." + Schemas.ContactsSchemaColumns.EMAIL + " = eis_info." +
                Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " WHERE contact." + Schemas.ContactsSchemaColumns.DELETED + " = 0 AND contact." +
                Schemas.ContactsSchemaColumns.EMAIL + " NOT LIKE ? ESCAPE '/' " + "ORDER BY contact." +
                Schemas.ContactsSchemaColumns.EMAIL + " ASC ";

        return database.execute(false, new LockableDatabase.DbCallback<List<ContactInfoWrapper>>() {
            @Override
            public List<ContactInfoWrapper> doDbWork(SQLiteDatabase database)
                    throws LockableDatabase.WrappedException, MailChatException {
                final List<ContactInfoWrapper> contactInfos = new LinkedList<>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, new String[]{"%" + myDomain});

                    while (cursor.moveToNext()) {
                        ContactInfoWrapper contactInfo = cursorToContactInfoWrapper_Contact_Remark_Eis(cursor);
                        contactInfos.add(contactInfo);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return contactInfos;
            }
        });
    }

    /**
     * Soft delete. It only sets DELETED to 1, so the row and its remark stay. The list queries and
     * getContact without haveDeleted then skip the row, and the result is true only when some row
     * had this email.
     */
    public boolean deleteContact(final String email) throws Exception {
        return database.execute(true, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                ContentValues values = new ContentValues();
                values.put(Schemas.ContactsSchemaColumns.DELETED + "", 1);
                return database.update("contact", values,
                        " " + Schemas.ContactsSchemaColumns.EMAIL + " = ? ", new String[]{email}) > 0;
            }
        });
    }

    /**
     * Hard delete: removes the contact row and then its remark row by the exact email. No result
     * is reported, so a missing email does nothing.
     */
    public void deleteContactReal(final String email) throws Exception {
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                database.delete("contact",
                        " " + Schemas.ContactsSchemaColumns.EMAIL + " = ? ", new String[]{email});

                database.delete("contacts_remark",
                        Schemas.ContactsRemarkSchemaColumns.EMAIL + " = ?",
                        new String[]{email});
                return null;
            }
        });
    }

    /**
     * Returns false without touching the database when either part of the wrapper is null.
     * Otherwise it updates the existing contact row by email, so a contact that is not stored is
     * not created. It then replaces the remark keyed by the remark's own email. The result is true
     * whenever the SQL runs, whatever the number of rows affected.
     */
    public boolean updateContactAndRemark(final ContactInfoWrapper contactWrapper) throws Exception {

        final ContactInfo contactInfo = contactWrapper.contactInfo;
        final ContactRemarkInfo remarkInfo = contactWrapper.remarkInfo;

        if (contactInfo == null || remarkInfo == null) {
            return false;
        }
        return database.execute(true, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                String email = contactInfo.getEmail();
                // contactInfoToContentValues includes counts, flags and the avatar hash, so this
                // update overwrites all of them with the object's current values.
                final ContentValues contactCv = contactInfoToContentValues(contactInfo);
                final ContentValues remarkCv = remarkToContentValues(remarkInfo);

                database.update("contact", contactCv,
                        Schemas.ContactsSchemaColumns.EMAIL + " = ? ", new String[]{email});

                database.replace("contacts_remark", null,
                        remarkCv);
                return true;
            }
        });
    }

    /**
     * Changes only the avatar hash of the row with this email, leaving every other column as it
     * is.
     */
    public void updateContactAvatarHash(final String contactEmail, final String avatarHash) throws Exception {
        database.execute(false, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                final ContentValues contactCv = new ContentValues();
                contactCv.put("" + Schemas.ContactsSchemaColumns.AVATAR_HASH, avatarHash);
                database.update("contact", contactCv,
                        Schemas.ContactsSchemaColumns.EMAIL + " = ? ", new String[]{contactEmail});
                return null;
            }
        });
    }

    /**
     * Upsert for contacts from the enterprise directory. Insert-ignore creates the row when the
     * email is new, and the following update rewrites the same four columns on an existing row.
     * Other columns, such as send and receive counts or remark links, survive, which a replace
     * would not guarantee.
     */
    public void batchUpdateContactEIS(final List<ContactInfo> enterpriseContacts) throws Exception {
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                for (ContactInfo contact : enterpriseContacts) {
                    // Normalises the email in place before it is used in the values and in the
                    // WHERE argument, so the inserted row and the updated row use the same key.
                    // The caller's ContactInfo objects are changed as a side effect.
                    filterContactEmail(contact);
                    ContentValues contactCv = contactInfoToContentValues_EisInsert(contact);
                    database.insertWithOnConflict("contact", null,
                            contactCv, SQLiteDatabase.CONFLICT_IGNORE);
                    database.updateWithOnConflict("contact", contactCv,
                            Schemas.ContactsSchemaColumns.EMAIL + " = ? ",
                            new String[]{contact.getEmail()}, SQLiteDatabase.CONFLICT_IGNORE);
                }
                return null;
            }
        });
    }

    /**
     * Same insert-ignore-then-update upsert as batchUpdateContactEIS, but writes only email and
     * mail name. An already-stored contact keeps its flags and counts and only has its mail name
     * refreshed.
     */
    public void batchInsertContactsIgnoreConflict(final List<ContactInfo> contacts) throws Exception {
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                for (ContactInfo contact : contacts) {
                    filterContactEmail(contact);
                    ContentValues cv = contactInfoToContentValues_MailNewContactInsert(contact);
                    database.insertWithOnConflict("contact", null,
                            cv, SQLiteDatabase.CONFLICT_IGNORE);
                    database.updateWithOnConflict("contact", cv,
                            Schemas.ContactsSchemaColumns.EMAIL + " = ? ",
                            new String[]{contact.getEmail()}, SQLiteDatabase.CONFLICT_IGNORE);
                }
                return null;
            }
        });
    }

    /**
     * Inserts a new contact and its remark together. The remark's email is set from the contact
     * before both are filtered, so the two rows share one key. insertOrThrow raises on a rejected
     * row instead of returning -1, so a duplicate ends in an exception rather than false.
     */
    public boolean insertContactAndRemark(final ContactInfoWrapper contactWrapper) throws Exception {
        final ContactInfo contactInfo = contactWrapper.contactInfo;
        final ContactRemarkInfo remarkInfo = contactWrapper.remarkInfo;

        if (contactInfo == null || remarkInfo == null) {
            return false;
        }

        remarkInfo.setEmail(contactInfo.getEmail());
        return database.execute(true, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                filterContactEmail(contactInfo);
                filterContactEmail(remarkInfo);
                ContentValues contactCv = contactInfoToContentValues(contactInfo);
                ContentValues remarkCv = remarkToContentValues(remarkInfo);

                database.insertOrThrow("contact", null, contactCv);
                database.insertOrThrow("contacts_remark", null, remarkCv);
                return true;
            }
        });
    }

    /**
     * Silently does nothing for a null contact or a blank email. The values are built before the
     * callback, and the email is not filtered here, so the WHERE uses the email exactly as given.
     */
    public void updateContactInfo(final ContactInfo contactInfo) throws Exception {
        if (contactInfo == null || StringUtils.isBlank(contactInfo.getEmail())) {
            return;
        }

        final ContentValues contentValues = contactInfoToContentValues(contactInfo);
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                database.update("contact", contentValues,
                        Schemas.ContactsSchemaColumns.EMAIL + " = ?",
                        new String[]{contactInfo.getEmail()});
                return null;
            }
        });
    }

    /**
     * Makes sure a remark row exists and then sets its IMPORTANT flag. Insert-ignore creates a
     * minimal row, holding only email and flag, when none exists. The update then sets the flag on
     * the existing row without touching its other remark fields. For example, calling it with true
     * on a contact with no remark creates a row with IMPORTANT 1.
     */
    public void setContactImportant(final String email, final boolean important) throws Exception {
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                ContentValues contentValues = new ContentValues();
                contentValues.put(Schemas.ContactsRemarkSchemaColumns.EMAIL + "", email);
                contentValues.put(Schemas.ContactsRemarkSchemaColumns.IMPORTANT + "", important ? 1 : 0);

                database.insertWithOnConflict("contacts_remark", null,
                        contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                database.update("contacts_remark", contentValues,
                        Schemas.ContactsRemarkSchemaColumns.EMAIL + " = ?",
                        new String[]{email});
                return null;
            }
        });

    }


    /**
     * Adds upgradeCount.get(i) to the send count of emails.get(i). If the two lists differ in
     * length, nothing is changed and no error is raised.
     */
    public void batchUpgradeSendCount(final List<ContactInfo> emails, final List<Integer> upgradeCount) throws Exception {
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                if (emails.size() != upgradeCount.size()) {
                    return null;
                }

                for (int i = 0; i < emails.size(); i++) {

                    final ContactInfo contact = emails.get(i);
                    filterContactEmail(contact);
                    int count = upgradeCount.get(i);
                    // Insert-ignore first, so the UPDATE below always finds a row. A new contact
                    // starts from its own sendCount and then gets the increment. For example, a
                    // new contact with sendCount 0 and count 3 ends at 3, while a stored row at 5
                    // with count 3 ends at 8.
                    database.insertWithOnConflict("contact", null,
                            contactInfoToContentValues(contact), SQLiteDatabase.CONFLICT_IGNORE);
                    // count is an int and goes straight into the SQL text, while the email is a
                    // bound argument. The addition happens inside SQLite, so concurrent callers
                    // cannot lose an increment between a read and a write.
                    database.execSQL("UPDATE contact SET " +
                                    Schemas.ContactsSchemaColumns.SEND_COUNT + " = " +
                                    Schemas.ContactsSchemaColumns.SEND_COUNT + "+" + count +
                                    " WHERE contact." +
                                    Schemas.ContactsSchemaColumns.EMAIL + " = ?"
                            , new Object[]{"" + contact.getEmail()});
                }
                return null;
            }
        });
    }


    /**
     * Looks up one contact by exact email, including soft-deleted rows, with its
     * enterprise-directory columns LEFT JOINed. Returns null when no row matches. When the contact
     * belongs to several departments, only the first row is read.
     */
    public ContactInfo getContactInfo(final String email) throws Exception {
        final String sql = "SELECT * FROM contact " +
                "LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info ON contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = eis_info." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                "  WHERE contact." + Schemas.ContactsSchemaColumns.EMAIL + " = ?";
        return database.execute(true, new LockableDatabase.DbCallback<ContactInfo>() {

            @Override
            public ContactInfo doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                ContactInfo contactInfo = null;
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, new String[]{email});
                    if (cursor.moveToFirst()) {
                        contactInfo = cursorToContactInfo(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return contactInfo;
            }
        });
    }

    /**
     * Writes the whole contact with replace, so an existing row with this email is replaced by
     * these values. Returns false only when replace reports -1.
     */
    public boolean insertOrReplaceContact(final ContactInfo contact) throws Exception {
        return database.execute(false, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                filterContactEmail(contact);
                return database.replace("contact", null,
                        contactInfoToContentValues(contact)) != -1;
            }
        });
    }

    /**
     * Plain insert after normalising the email. A row the table rejects is reported by insert as
     * -1, so this returns false instead of throwing.
     */
    public boolean insertContact(final ContactInfo contact) throws Exception {
        return database.execute(false, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                filterContactEmail(contact);
                return database.insert("contact", null,
                        contactInfoToContentValues(contact)) != -1;
            }
        });
    }

    /**
     * Normalises the remark's email and then replaces the remark row. Returns false only when
     * replace reports -1.
     */
    public boolean insertOrReplaceRemark(final ContactRemarkInfo contactRemarkInfo) throws Exception {
        return database.execute(false, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                filterContactEmail(contactRemarkInfo);
                return database.replace("contacts_remark", null,
                        remarkToContentValues(contactRemarkInfo)) != -1;
            }
        });
    }

    /**
     * True when at least one remark row has exactly this email, found by reading the single
     * COUNT(*) value.
     */
    public boolean remarkExists(final String email) throws Exception {
        final String sql = "SELECT COUNT (*) FROM contacts_remark" +
                " WHERE " + Schemas.ContactsRemarkSchemaColumns.EMAIL + " = ?";
        return database.execute(false, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                Cursor cursor = null;
                boolean exists = false;
                int countStar = 0;
                try {
                    cursor = database.rawQuery(sql, new String[]{email});
                    if (cursor.moveToFirst()) {
                        countStar = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                if (countStar > 0) {
                    exists = true;
                }
                return exists;
            }
        });

    }

    /**
     * True when at least one contact row, deleted or not, has exactly this email.
     */
    public boolean contactExists(final String email) throws Exception {
        final String sql = "SELECT COUNT (*) FROM contact" +
                " WHERE " + Schemas.ContactsSchemaColumns.EMAIL + " = ?";
        return database.execute(false, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                Cursor cursor = null;
                boolean exists = false;
                int countStar = 0;
                try {
                    cursor = database.rawQuery(sql, new String[]{email});
                    if (cursor.moveToFirst()) {
                        countStar = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                if (countStar > 0) {
                    exists = true;
                }
                return exists;
            }
        });
    }

    /**
     * Reads one contact with its remark and directory columns by exact email. When haveDeleted is
     * true the DELETED filter is left out, so soft-deleted rows are returned too. Returns null on
     * no match, and only the first joined row when several exist.
     */
    public ContactInfoWrapper getContact(final String email, boolean haveDeleted) throws Exception {
        final String sql = "SELECT * FROM contact" +
                " LEFT JOIN contacts_remark" +
                " ON (contact." + Schemas.ContactsSchemaColumns.EMAIL + " = " +
                "contacts_remark." + Schemas.ContactsRemarkSchemaColumns.EMAIL + ")" +
                " LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info " + "ON contact." + Schemas.ContactsSchemaColumns.EMAIL + " = eis_info." +
                Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " WHERE " + (haveDeleted ? "" : "contact." + Schemas.ContactsSchemaColumns.DELETED + " = 0 AND ") +
                "contact." + Schemas.ContactsSchemaColumns.EMAIL + " = ?";
        return database.execute(false, new LockableDatabase.DbCallback<ContactInfoWrapper>() {
            @Override
            public ContactInfoWrapper doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                ContactInfoWrapper contact = null;
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, new String[]{email});
                    if (cursor.moveToFirst()) {
                        contact = cursorToContactInfoWrapper_Contact_Remark_Eis(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return contact;
            }
        });
    }

    /**
     * Get contacts SQL IN sql translate
     *
     * @param emails emails list
     * @return contacts information list
     * @throws Exception exception
     */
    public List<ContactInfoWrapper> getContacts(final String[] emails) throws Exception {
        // The IN list gets one placeholder per array element and the array itself is the bind
        // arguments, so the two always line up. An empty array makes makePlaceholders throw before
        // any query runs. The results are unordered, and a contact appears once for each
        // department row it joins.
        final String sql = "SELECT * FROM contact LEFT JOIN contacts_remark ON (contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = contacts_remark." + Schemas.ContactsRemarkSchemaColumns.EMAIL + ")" +
                " LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info " + "ON contact." + Schemas.ContactsSchemaColumns.EMAIL + " = eis_info." +
                Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " WHERE contact." + Schemas.ContactsSchemaColumns.DELETED + " = 0 AND contact." +
                Schemas.ContactsSchemaColumns.EMAIL + " IN (" + makePlaceholders(emails.length) + ")";
        return database.execute(false, new LockableDatabase.DbCallback<List<ContactInfoWrapper>>() {
            @Override
            public List<ContactInfoWrapper> doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException, MailChatException {
                List<ContactInfoWrapper> list = new ArrayList<ContactInfoWrapper>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, emails);
                    while (cursor.moveToNext()) {
                        list.add(cursorToContactInfoWrapper_Contact_Remark_Eis(cursor));
                    }
                } catch (Exception e) {
                    Log.e("xxx", e.toString() + "");
                    throw new LockableDatabase.WrappedException(e);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                return list;
            }
        });
    }

    /**
     * Builds the comma-separated "?" list for an IN clause. For example, len 3 gives "?,?,?",
     * whose 5 characters match the capacity 3*2-1. A len below 1 throws, because "IN ()" would not
     * be a usable query.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Reads the remark row for this exact email, or returns null when there is none. The query
     * touches only contacts_remark, so cursorToRemark can look columns up by name.
     */
    public ContactRemarkInfo getContactRemarkInfo(final String email) throws Exception {
        return database.execute(false, new LockableDatabase.DbCallback<ContactRemarkInfo>() {
            @Override
            public ContactRemarkInfo doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                ContactRemarkInfo remark = null;
                Cursor cursor = null;
                final String sql = "SELECT * FROM contacts_remark" +
                        " WHERE " + Schemas.ContactsRemarkSchemaColumns.EMAIL + " = ?";
                try {
                    cursor = database.rawQuery(sql, new String[]{email});
                    if (cursor.moveToFirst())
                        remark = cursorToRemark(cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return remark;
            }
        });
    }


    /**
     * 使用模糊搜索的方式搜索服务器通讯录
     */
    public void searchAllContactFromServer(final String searchKeyword, final Account account, int page,
                                           final SearchContactCallback searchContactCallback, final List<BaseContact> searchResult, final ContactResultListener resultListener, final Context context1) throws Exception {
        // Fresh list for this call, filled by searchResult inside onResponse. Results arrive
        // asynchronously, so nothing is available when this method returns.
        final List<ContactInfoWrapper> contactInfoWrapperList = new ArrayList<>();

        // Asks the server for page `page` of users matching searchKeyword. A non-successful HTTP
        // response is parsed to null, which onResponse treats as no results.
        Protocol.getInstance(context1).searchUserList(account, searchKeyword, page,
                new ContactCallBack<SearchUser>(context1) {
                    @Override
                    public SearchUser parseNetworkResponse(Response response, int id) throws Exception {
                        return response.isSuccessful() ? GsonUtils
                                .convertObj(
                                        response.body().string(),
                                        SearchUser.class) : null;
                    }

                    // Only the base class handles errors here, so on a network failure none of the
                    // caller's callback, list or listener is notified.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(SearchUser response, int id) {
                        // Callers are notified in a fixed order: the callback gets the keyword and
                        // the new wrappers, the shared searchResult list is extended, and then the
                        // listener receives that whole list. ContactInfoWrapper items can go into
                        // a List<BaseContact>, so they are BaseContact subtypes. The listener may
                        // receive null when searchResult was null.
                        if (response != null) {
                            List<SearchUser.UserBean> bean2 = response.getUser();
                            searchResult(bean2, contactInfoWrapperList);
                        }
                        if (searchContactCallback != null) {
                            searchContactCallback.searchContactCallback(searchKeyword, contactInfoWrapperList);
                        }
                        if (searchResult != null) {
                            searchResult.addAll(contactInfoWrapperList);
                        }
                        if (resultListener != null) {
                            resultListener.getResult(searchResult);
                        }
                    }
                });
    }

    /**
     * 搜索服务器联系人，cnooc 渠道下同时搜索本地通讯录和群组
     */
    public void searchAllContactAndmListFromServer(final String firstSearchKeyword, final Account account, int page,
                                                   final SearchContactCallback searchContactCallback, final List<BaseContact> searchResult, final ContactResultListener resultListener, final Context context1) throws Exception {
        // Like searchAllContactFromServer, but when the app channel equals the one checked below,
        // the server user results are merged with local contacts and server mail lists by
        // searchMailListAndMerge before anyone is notified.
        final List<ContactInfoWrapper> contactInfoWrapperList = new ArrayList<>();

        Protocol.getInstance(context1).searchUserList(account, firstSearchKeyword, page,
                new ContactCallBack<SearchUser>(context1) {
                    @Override
                    public SearchUser parseNetworkResponse(Response response, int id) throws Exception {
                        return response.isSuccessful() ? GsonUtils
                                .convertObj(
                                        response.body().string(),
                                        SearchUser.class) : null;
                    }

                    // On a network failure, that channel still runs the merge with a null user
                    // response, so local contacts and mail lists are delivered anyway. Other
                    // channels notify nothing.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);

                        Log.e("searchAllContactAndmListFromServer  联系人 ", e.getLocalizedMessage());

                        if (SystemTool.getChannel(context1).equals("cnooc")) {
                            searchMailListAndMerge(account, firstSearchKeyword, searchContactCallback, searchResult, resultListener, context1, null, contactInfoWrapperList);
                        }
                    }


                    @Override
                    public void onResponse(SearchUser response, int id) {
                        if (SystemTool.getChannel(context1).equals("cnooc")) {
                            searchMailListAndMerge(account, firstSearchKeyword, searchContactCallback, searchResult, resultListener, context1, response, contactInfoWrapperList);
                        } else {
                            // Same notification order as searchAllContactFromServer: callback,
                            // then list append, then listener.
                            if (response != null) {
                                List<SearchUser.UserBean> bean2 = response.getUser();
                                searchResult(bean2, contactInfoWrapperList);
                            }
                            if (searchContactCallback != null) {
                                searchContactCallback.searchContactCallback(firstSearchKeyword, contactInfoWrapperList);
                            }
                            if (searchResult != null) {
                                searchResult.addAll(contactInfoWrapperList);
                            }
                            if (resultListener != null) {
                                resultListener.getResult(searchResult);
                            }

                        }
                    }
                });
    }


    /**
     * 同时搜索 本地通讯录，联系人，群组
     */
    private void searchMailListAndMerge(final Account account, final String searchKey,
                               final SearchContactCallback searchContactCallback, final List<BaseContact> searchResult,
                               final ContactResultListener resultListener, final Context context2, final SearchUser response,
                               final List<ContactInfoWrapper> contactInfoWrapperList) {
        // Second request: server mail lists for searchKey. The results of both requests are
        // combined only in this onResponse, so the caller is notified once, after both have
        // returned. A mail-list error is only passed to the base class.
        Protocol.getInstance(context2).searchmList(account, searchKey, new ContactCallBack<SearchmList>(context2) {
            @Override
            public SearchmList parseNetworkResponse(
                    Response response1, int id) throws Exception {

                return response1.isSuccessful() ? GsonUtils
                        .convertObj(
                                response1.body().string(),
                                SearchmList.class) : null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(SearchmList response1, int id) {
                List<SearchUser.UserBean> bean2 = null;
//        本地联系人
                List<LocalContact> searchLocalList = LocalContactManager.getInstance(context2).SearchContact(searchKey);
                List<SearchUser.UserBean> bean3 = new ArrayList<>();
                if (searchLocalList != null) {
                    for (int i = 0; i < searchLocalList.size(); i++) {
                        bean3.add(SearchUser.UserBean.getUserBeanforLocal(searchLocalList.get(i)));
                    }
                }

//      服务器联系人
                if (response != null) {
                    bean2 = response.getUser();
                    if (bean2 != null) {
                        for (int i = 0; i < bean2.size(); i++) {
                            bean3.add(bean2.get(i));
                        }
                    }
                }

//      服务器群组
                if (response1 != null) {
                    // A non-null mail-list response must carry a non-null list, because getMlist()
                    // is iterated without a null check.
                    List<SearchmList.Mlist> mailList = response1.getMlist();
                    for (int i = 0; i < mailList.size(); i++) {
                        bean3.add(SearchUser.UserBean.getUserBean(mailList.get(i)));
                    }
                }
                searchResult(bean3, contactInfoWrapperList);
                if (searchContactCallback != null) {
                    searchContactCallback.searchContactCallback(searchKey, contactInfoWrapperList);
                }
                if (searchResult != null) {
                    searchResult.addAll(contactInfoWrapperList);
                }
                if (resultListener != null) {
                    resultListener.getResult(searchResult);
                }

            }
        });
    }


    /**
     * Turns server UserBeans into contact wrappers and appends them to contactInfoWrapperList. It
     * writes nothing to the database. Empty or null input appends nothing. Both the contact and
     * its remark get the email account + "@" + domain, the real name and the role.
     */
    private void searchResult(List<SearchUser.UserBean> bean2,
                              List<ContactInfoWrapper> contactInfoWrapperList) {

        SystemTool.getChannel(context).equals("cnooc");

        if (bean2 != null && bean2.size() > 0) {
            for (SearchUser.UserBean bean : bean2) {
                ContactInfoWrapper contactInfoWrapper = new ContactInfoWrapper();

                String account = bean.getAcct_name();
                String name = bean.getReal_name();
                String zz = bean.getDomain_name();
                String position = bean.getRole();//职位
                List<List<String>> gn = bean.getGn();//部门
                String department = "";
                // The department comes from the last entry of gn, sorted into reverse natural
                // order in place (which also changes the bean's list) and rendered by
                // List.toString. For example, ["Asia", "Sales"] becomes "[Sales, Asia]". Without
                // gn, a non-blank org unit is used, and otherwise the department stays "".
                if (gn != null && gn.size() > 0) {
                    List<String> strings = gn.get(gn.size() - 1);
                    if (strings != null && strings.size() > 0) {
                        Collections.sort(strings, Collections.<String>reverseOrder());
                        department = strings.toString();
                    }
                } else {
                    if (StringUtils.isNotBlank(bean.getOrg_unit())) {
                        department = bean.getOrg_unit();
                    }
                }


                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setEmail(account + "@" + zz);
                contactInfo.setMailName(name);
                contactInfo.setDepartment(department);
                contactInfo.setEisName(name);
                contactInfo.setName(name);
                contactInfo.setPosition(position);

                ContactRemarkInfo contactRemarkInfo = new ContactRemarkInfo();
                contactRemarkInfo.setEmail(account + "@" + zz);
                contactRemarkInfo.setName(name);
                contactRemarkInfo.setPosition(position);

                contactInfoWrapper.contactInfo = contactInfo;
                contactInfoWrapper.remarkInfo = contactRemarkInfo;
                contactInfoWrapperList.add(contactInfoWrapper);

            }
        }
    }

    /**
     * Escapes a keyword for a LIKE ... ESCAPE '/' pattern and doubles single quotes for use inside
     * an SQL string literal. Slashes are doubled first so that the slashes added afterwards are
     * not doubled again. For example, "a_b%" becomes "a/_b/%" and "x/y" becomes "x//y".
     */
    public static String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }

    /**
     * True when enterprise_contacts has any row, read from the single COUNT(*) row that the
     * aggregate query always returns.
     */
    public boolean existsEisData() throws Exception {
        return database.execute(false, new LockableDatabase.DbCallback<Boolean>() {
            @Override
            public Boolean doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                String sql = "SELECT COUNT(*) FROM enterprise_contacts";
                Cursor cursor = null;
                boolean exists = false;
                try {
                    cursor = database.rawQuery(sql, null);
                    cursor.moveToFirst();
                    long count = cursor.getLong(0);
                    if (count > 0) {
                        exists = true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return exists;
            }
        });
    }

    /**
     * Returns every enterprise contact with its department name and leader flag, one ContactInfo
     * for each contact-to-department relation row. A contact in two departments appears twice, and
     * one with no relation row is left out.
     */
    public List<ContactInfo> getAllEnterpriseContact() throws Exception {
        final String sql = "SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department WHERE enterprise_contacts."
                + Schemas.EnterpriseContactsSchemaColumns.EMAIL
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL
                + " AND enterprise_department."
                + Schemas.EnterpriseDepartmentSchemaColumns.ID
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID;
        return database.execute(false, new LockableDatabase.DbCallback<List<ContactInfo>>() {
            @Override
            public List<ContactInfo> doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                List<ContactInfo> contactInfos = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql,
                            null);
                    while (cursor.moveToNext()) {
                        ContactInfo contact = cursorToContactInfo_EnterpriseContact(cursor);
                        contactInfos.add(contact);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return contactInfos;
            }
        });
    }

    /**
     * Replaces the whole enterprise directory from a server JSON result. When "result" is absent
     * or not 1, nothing is changed. Otherwise it empties the three tables, relations first, and
     * inserts departments, users and relations from the "deps", "users" and "rels" arrays, each of
     * which must be present. Conflicts are ignored, so the first of any duplicate rows is kept.
     */
    public void cleanAllAndSaveEnterpriseContact(final JSONObject resultJson) throws Exception {
        database.execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                long runStartTmie = System.currentTimeMillis();
                try {
                    if (!resultJson.isNull("result") && resultJson.optInt("result") == 1) {
                        database.execSQL("DELETE FROM enterprise_contacts_department");
                        database.execSQL("DELETE FROM enterprise_contacts");
                        database.execSQL("DELETE FROM enterprise_department");

                        String compName = resultJson.optString("name");
                        JSONArray departmentArray = resultJson.getJSONArray("deps");
                        for (int i = 0; i < departmentArray.length(); i++) {
                            JSONObject departObj = departmentArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            // Departments use short keys: i id, n name, p parent, s sort, cnt
                            // member count, sub child count. optString stores absent or JSON-null
                            // keys as SQL NULL.
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.ID + "", optString(departObj, "i"));
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.NAME + "", optString(departObj, "n"));
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.PARENT_ID + "", optString(departObj, "p"));
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.SORT_ID + "", optString(departObj, "s"));
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.MEMBER_TOTAL_COUNT + "", optString(departObj, "cnt"));
                            contentValues.put(Schemas.EnterpriseDepartmentSchemaColumns.CHILD_DEPARTMENT_COUNT + "", optString(departObj, "sub"));
                            database.insertWithOnConflict(
                                    "enterprise_department",
                                    null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                        }

                        JSONArray userArray = resultJson.getJSONArray("users");
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject userObj = userArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.EMAIL + "", optString(userObj, "e"));
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.NAME + "", optString(userObj, "n"));
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.NICK_NAME + "", optString(userObj, "k"));
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT + "", optString(userObj, "s"));
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH + "", optString(userObj, "a"));
                            // A missing "ss" or "tt" defaults to 1, not to the 0 that
                            // saveOrUpdateContaict writes.
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.SORTID + "", userObj.optInt("ss", 1));
                            contentValues.put(Schemas.EnterpriseContactsSchemaColumns.TOPID + "", userObj.optInt("tt", 1));
                            // Every user must carry "mp", "wp" and "hp" arrays, because each is
                            // iterated without a null check. A missing one throws and is wrapped
                            // by the catch below.
                            String phones = "";
                            JSONArray mobilePhoneArray = userObj.optJSONArray("mp");
                            for (int j = 0; j < mobilePhoneArray.length(); j++) {
                                phones += "," + mobilePhoneArray.optString(j);
                            }
                            JSONArray workPhoneArray = userObj.optJSONArray("wp");
                            for (int j = 0; j < workPhoneArray.length(); j++) {
                                phones += "," + workPhoneArray.optString(j);
                            }
                            JSONArray homePhoneArray = userObj.optJSONArray("hp");
                            for (int j = 0; j < homePhoneArray.length(); j++) {
                                phones += "," + homePhoneArray.optString(j);
                            }
                            // Each phone is prefixed with a comma, and the first comma is removed
                            // afterwards. For example, mp ["1"], wp ["2"], hp [] builds ",1,2",
                            // which becomes "1,2". A user with no phones keeps "" and gets no
                            // PHONE value.
                            if (phones.length() > 1 && phones.charAt(0) == ',') {
                                phones = phones.substring(1);
                            }

                            if (!StringUtils.isBlank(phones)) {
                                contentValues.put(Schemas.EnterpriseContactsSchemaColumns.PHONE + "", phones);
                            }
                            // The company name from the top-level "name" goes on every user row
                            // when it is non-blank.
                            if (!StringUtils.isBlank(compName)) {
                                contentValues.put(Schemas.EnterpriseContactsSchemaColumns.COMPANY + "", compName);
                            }
                            database.insertWithOnConflict(
                                    "enterprise_contacts",
                                    null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                        }

                        JSONArray departUserRelArray = resultJson.getJSONArray("rels");
                        for (int i = 0; i < departUserRelArray.length(); i++) {
                            JSONObject relObj = departUserRelArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            // Relations use b for department id, u for contact email and l for the
                            // leader flag. The joins elsewhere match u against enterprise_contacts
                            // email and b against department id.
                            contentValues.put(Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID + "", optString(relObj, "b"));
                            contentValues.put(Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL + "", optString(relObj, "u"));
                            contentValues.put(Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER + "", optString(relObj, "l"));
                            database.insertWithOnConflict(
                                    "enterprise_contacts_department",
                                    null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                        }

                    }
                } catch (Exception e) {
                    Log.e("xx", "xx cleanAllAndSaveEnterpriseContact false" + e.toString());
                    throw new LockableDatabase.WrappedException(e);
                }
                long runTime = System.currentTimeMillis() - runStartTmie;
                Log.d("xxx", "EIS 数据库更新完成, duration = " + runTime);
                return null;
            }
        });
    }

    /**
     * Returns null for a key that is absent or holds JSON null, and the string form otherwise. The
     * isNull check comes first so that a JSON null is stored as SQL NULL rather than as text.
     */
    public static String optString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        } else {
            return json.optString(key, null);
        }
    }


    /**
     * Returns at most MAX_LOAD_FREQUENT_CONTACT_COUNT non-deleted contacts with a positive send
     * count, highest first, each with its remark and directory columns. For example, send counts
     * 9, 0 and 4 give the contacts with 9 and 4, in that order. A contact in several departments
     * can take more than one of the slots.
     */
    public List<ContactInfoWrapper> getFrequentContact() throws Exception {
        String sql = "SELECT * FROM contact LEFT JOIN contacts_remark ON (contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = contacts_remark." + Schemas.ContactsRemarkSchemaColumns.EMAIL + ")" +
                " LEFT JOIN ( SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department" +
                " WHERE enterprise_contacts." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL +
                " AND enterprise_department." + Schemas.EnterpriseDepartmentSchemaColumns.ID +
                " = enterprise_contacts_department." + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID +
                " ) AS eis_info " + "ON contact." + Schemas.ContactsSchemaColumns.EMAIL +
                " = eis_info." + Schemas.EnterpriseContactsSchemaColumns.EMAIL +
                " WHERE contact." + Schemas.ContactsSchemaColumns.DELETED + " = 0" +
                " AND contact." + Schemas.ContactsSchemaColumns.SEND_COUNT + " > 0 " +
                " ORDER BY contact." + Schemas.ContactsSchemaColumns.SEND_COUNT
                + " DESC LIMIT 0," + MAX_LOAD_FREQUENT_CONTACT_COUNT;

        final String finalSql = sql;
        return database.execute(false, new LockableDatabase.DbCallback<List<ContactInfoWrapper>>() {
            @Override
            public List<ContactInfoWrapper> doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                List<ContactInfoWrapper> contactInfos = new LinkedList<>();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(finalSql, null);
                    while (cursor.moveToNext()) {
                        ContactInfoWrapper contact = cursorToContactInfoWrapper_Contact_Remark_Eis(cursor);
                        contactInfos.add(contact);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return contactInfos;
            }
        });
    }

    /**
     * Reads the directory data for one enterprise contact email: basic fields plus the department
     * name and leader flag of the first matching relation row. Returns null when the email has no
     * relation row.
     */
    private ContactEISInfo getContactEISInfo(final String contactEmail) throws Exception {
        String sql = "SELECT * FROM enterprise_contacts, enterprise_department, enterprise_contacts_department WHERE enterprise_contacts."
                + Schemas.EnterpriseContactsSchemaColumns.EMAIL
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL
                + " AND enterprise_department."
                + Schemas.EnterpriseDepartmentSchemaColumns.ID
                + " = enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID
                + " AND enterprise_contacts."
                + Schemas.EnterpriseContactsSchemaColumns.EMAIL + " = ? ";
        final String sqlFinal = sql;
        return database.execute(false, new LockableDatabase.DbCallback<ContactEISInfo>() {
            @Override
            public ContactEISInfo doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                    MailChatException {
                ContactEISInfo thisContactEISInfo = null;
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sqlFinal,
                            new String[]{contactEmail});
                    if (cursor.moveToFirst()) {
                        thisContactEISInfo = cursorToContactEISInfo(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                return thisContactEISInfo;
            }
        });
    }


    /**
     * @param cursor contains all {@code Schemas.ContactsSchemaColumns }
     *               and all {@code Schemas.ContactsRemarkSchemaColumns}
     * @return contact information packaged by {@link ContactInfoWrapper}
     */
    private ContactInfoWrapper cursorToContactInfoWrapper(Cursor cursor) {
        ContactInfoWrapper contactInfoWrapper = new ContactInfoWrapper();

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setEmail(cursor.getString(Schemas.ContactsSchemaColumns.EMAIL.ordinal()));
        contactInfo.setName(cursor.getString(Schemas.ContactsSchemaColumns.NAME.ordinal()));
        contactInfo.setCompany(cursor.getString(Schemas.ContactsSchemaColumns.COMPANY.ordinal()));
        contactInfo.setDepartment(cursor.getString(Schemas.ContactsSchemaColumns.DEPARTMENT.ordinal()));
        contactInfo.setPosition(cursor.getString(Schemas.ContactsSchemaColumns.POSITION.ordinal()));
        contactInfo.setSendCount(cursor.getInt(Schemas.ContactsSchemaColumns.SEND_COUNT.ordinal()));
        contactInfo.setReceiveCount(cursor.getInt(Schemas.ContactsSchemaColumns.RECEIVE_COUNT.ordinal()));
        contactInfo.setDeleted(cursor.getInt(Schemas.ContactsSchemaColumns.DELETED.ordinal()) == 1);
        contactInfo.setAvatarHash(cursor.getString(Schemas.ContactsSchemaColumns.AVATAR_HASH.ordinal()));
        contactInfo.setEISContact(cursor.getInt(Schemas.ContactsSchemaColumns.IS_EIS_CONTACT.ordinal()) == 1);
        contactInfo.setUsedMailChat(cursor.getInt(Schemas.ContactsSchemaColumns.USED_MAILCHAT.ordinal()) == 1);
        contactInfo.setMailName(cursor.getString(Schemas.ContactsSchemaColumns.MAIL_NAME.ordinal()));
        contactInfoWrapper.contactInfo = contactInfo;

        int offsetIndex = Schemas.ContactsSchemaColumns.values().length;
        ContactRemarkInfo contactRemarkInfo = new ContactRemarkInfo();
        contactRemarkInfo.setEmail(cursor.getString(Schemas.ContactsRemarkSchemaColumns.EMAIL.ordinal() + offsetIndex));
        contactRemarkInfo.setName(cursor.getString(Schemas.ContactsRemarkSchemaColumns.NAME.ordinal() + offsetIndex));
        contactRemarkInfo.setCompany(cursor.getString(Schemas.ContactsRemarkSchemaColumns.COMPANY.ordinal() + offsetIndex));
        contactRemarkInfo.setDepartment(cursor.getString(Schemas.ContactsRemarkSchemaColumns.DEPARTMENT.ordinal() + offsetIndex));
        contactRemarkInfo.setPosition(cursor.getString(Schemas.ContactsRemarkSchemaColumns.POSITION.ordinal() + offsetIndex));
        contactRemarkInfo.setPhones(cursor.getString(Schemas.ContactsRemarkSchemaColumns.PHONES.ordinal() + offsetIndex));
        contactRemarkInfo.setAddress(cursor.getString(Schemas.ContactsRemarkSchemaColumns.ADDRESS.ordinal() + offsetIndex));
        contactRemarkInfo.setOthers(cursor.getString(Schemas.ContactsRemarkSchemaColumns.OTHERS.ordinal() + offsetIndex));
        contactRemarkInfo.setImportant(cursor.getInt(Schemas.ContactsRemarkSchemaColumns.IMPORTANT.ordinal() + offsetIndex) == 1);
        contactInfoWrapper.remarkInfo = contactRemarkInfo;
        return contactInfoWrapper;
    }

    /**
     * @param cursor SQL sequery result with : Contact info, contact remark info, enterprise eis info
     */
    private ContactInfoWrapper cursorToContactInfoWrapper_Contact_Remark_Eis(Cursor cursor) {
        ContactInfoWrapper contactInfoWrapper = new ContactInfoWrapper();
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setEmail(cursor.getString(Schemas.ContactsSchemaColumns.EMAIL.ordinal()));
        contactInfo.setName(cursor.getString(Schemas.ContactsSchemaColumns.NAME.ordinal()));
        contactInfo.setCompany(cursor.getString(Schemas.ContactsSchemaColumns.COMPANY.ordinal()));
        contactInfo.setDepartment(cursor.getString(Schemas.ContactsSchemaColumns.DEPARTMENT.ordinal()));
        contactInfo.setPosition(cursor.getString(Schemas.ContactsSchemaColumns.POSITION.ordinal()));
        contactInfo.setSendCount(cursor.getInt(Schemas.ContactsSchemaColumns.SEND_COUNT.ordinal()));
        contactInfo.setReceiveCount(cursor.getInt(Schemas.ContactsSchemaColumns.RECEIVE_COUNT.ordinal()));
        contactInfo.setDeleted(cursor.getInt(Schemas.ContactsSchemaColumns.DELETED.ordinal()) == 1);
        contactInfo.setAvatarHash(cursor.getString(Schemas.ContactsSchemaColumns.AVATAR_HASH.ordinal()));
        contactInfo.setEISContact(cursor.getInt(Schemas.ContactsSchemaColumns.IS_EIS_CONTACT.ordinal()) == 1);
        contactInfo.setUsedMailChat(cursor.getInt(Schemas.ContactsSchemaColumns.USED_MAILCHAT.ordinal()) == 1);
        contactInfo.setMailName(cursor.getString(Schemas.ContactsSchemaColumns.MAIL_NAME.ordinal()));
        contactInfo.setPhone(cursor.getString(Schemas.ContactsSchemaColumns.PHONE.ordinal()));
        contactInfo.setWork_num(cursor.getString(Schemas.ContactsSchemaColumns.WORK_NUM.ordinal()));
        contactInfoWrapper.contactInfo = contactInfo;

        int offsetIndex = Schemas.ContactsSchemaColumns.values().length;
        ContactRemarkInfo contactRemarkInfo = new ContactRemarkInfo();
        contactRemarkInfo.setEmail(cursor.getString(Schemas.ContactsRemarkSchemaColumns.EMAIL.ordinal() + offsetIndex));
        contactRemarkInfo.setName(cursor.getString(Schemas.ContactsRemarkSchemaColumns.NAME.ordinal() + offsetIndex));
        contactRemarkInfo.setCompany(cursor.getString(Schemas.ContactsRemarkSchemaColumns.COMPANY.ordinal() + offsetIndex));
        contactRemarkInfo.setDepartment(cursor.getString(Schemas.ContactsRemarkSchemaColumns.DEPARTMENT.ordinal() + offsetIndex));
        contactRemarkInfo.setPosition(cursor.getString(Schemas.ContactsRemarkSchemaColumns.POSITION.ordinal() + offsetIndex));
        contactRemarkInfo.setPhones(cursor.getString(Schemas.ContactsRemarkSchemaColumns.PHONES.ordinal() + offsetIndex));
        contactRemarkInfo.setAddress(cursor.getString(Schemas.ContactsRemarkSchemaColumns.ADDRESS.ordinal() + offsetIndex));
        contactRemarkInfo.setOthers(cursor.getString(Schemas.ContactsRemarkSchemaColumns.OTHERS.ordinal() + offsetIndex));
        contactRemarkInfo.setImportant(cursor.getInt(Schemas.ContactsRemarkSchemaColumns.IMPORTANT.ordinal() + offsetIndex) == 1);
        contactInfoWrapper.remarkInfo = contactRemarkInfo;


        // The offset now passes both the contact and remark blocks. With 14 contact columns and 9
        // remark columns, for example, enterprise NAME at ordinal 1 is read at index 24.
        offsetIndex = offsetIndex + Schemas.ContactsRemarkSchemaColumns.values().length;
        contactInfo.setEisName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NAME.ordinal() + offsetIndex));
        contactInfo.setEisNickName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NICK_NAME.ordinal() + offsetIndex));
        contactInfo.setEisAvatarHash(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH.ordinal() + offsetIndex));
        contactInfo.setEisUsedMailChat(cursor.getInt(Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT.ordinal() + offsetIndex) == 1);
        contactInfo.setEisCompany(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.COMPANY.ordinal() + offsetIndex));
        contactInfo.setEisPhone(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.PHONE.ordinal() + offsetIndex));
        // Only the department name is taken from the department block, and only the leader flag
        // from the relation block. Each offset step must add a full enum length, or every later
        // column shifts.
        offsetIndex = offsetIndex + Schemas.EnterpriseContactsSchemaColumns.values().length;
        contactInfo.setEisDepartment(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.NAME.ordinal() + offsetIndex));
        offsetIndex = offsetIndex + Schemas.EnterpriseDepartmentSchemaColumns.values().length;
        contactInfo.setLeader(cursor.getInt(Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER.ordinal() + offsetIndex) == 1);

        return contactInfoWrapper;
    }


    /**
     * @param contactInfo contact information
     * @return content values contains {@code Schemas.ContactsSchemaColumns }
     */
    private ContentValues contactInfoToContentValues(ContactInfo contactInfo) {
        ContentValues cv = new ContentValues();
        cv.put(Schemas.ContactsSchemaColumns.EMAIL + "", contactInfo.getEmail());
        cv.put(Schemas.ContactsSchemaColumns.NAME + "", contactInfo.getName());
        cv.put(Schemas.ContactsSchemaColumns.COMPANY + "", contactInfo.getCompany());
        cv.put(Schemas.ContactsSchemaColumns.DEPARTMENT + "", contactInfo.getDepartment());
        cv.put(Schemas.ContactsSchemaColumns.POSITION + "", contactInfo.getPosition());
        cv.put(Schemas.ContactsSchemaColumns.SEND_COUNT + "", contactInfo.getSendCount());
        cv.put(Schemas.ContactsSchemaColumns.RECEIVE_COUNT + "", contactInfo.getReceiveCount());
        cv.put(Schemas.ContactsSchemaColumns.DELETED + "", contactInfo.isDeleted() ? 1 : 0);
        cv.put(Schemas.ContactsSchemaColumns.AVATAR_HASH + "", contactInfo.getAvatarHash());
        cv.put(Schemas.ContactsSchemaColumns.IS_EIS_CONTACT + "", contactInfo.isEISContact() ? 1 : 0);
        cv.put(Schemas.ContactsSchemaColumns.USED_MAILCHAT + "", contactInfo.isUsedMailChat() ? 1 : 0);
        cv.put(Schemas.ContactsSchemaColumns.MAIL_NAME + "", contactInfo.getMailName());
        cv.put(Schemas.ContactsSchemaColumns.PHONE + "", contactInfo.getPhone());
        cv.put(Schemas.ContactsSchemaColumns.WORK_NUM + "", contactInfo.getWork_num());
        return cv;
    }

    /**
     * Values for contacts from the enterprise directory: email, mail name, and both the EIS and
     * MailChat flags forced to 1, leaving every other column untouched on update.
     */
    private ContentValues contactInfoToContentValues_EisInsert(ContactInfo contactInfo) {
        ContentValues cv = new ContentValues();
        cv.put(Schemas.ContactsSchemaColumns.EMAIL + "", contactInfo.getEmail());
        cv.put(Schemas.ContactsSchemaColumns.MAIL_NAME + "", contactInfo.getMailName());
        cv.put(Schemas.ContactsSchemaColumns.IS_EIS_CONTACT + "", 1);
        cv.put(Schemas.ContactsSchemaColumns.USED_MAILCHAT + "", 1);
        return cv;
    }

    /**
     * Values for contacts first seen in mail: only email and mail name, so updating an existing
     * row changes nothing else.
     */
    private ContentValues contactInfoToContentValues_MailNewContactInsert(ContactInfo contactInfo) {
        ContentValues cv = new ContentValues();
        cv.put(Schemas.ContactsSchemaColumns.EMAIL + "", contactInfo.getEmail());
        cv.put(Schemas.ContactsSchemaColumns.MAIL_NAME + "", contactInfo.getMailName());
        return cv;
    }

    /**
     * @param cursor the cursor instance contains all fields of  {@code Schemas.ContactsRemarkSchemaColumns}
     * @return {@link ContactRemarkInfo}  instance
     */
    private ContactRemarkInfo cursorToRemark(Cursor cursor) {
        ContactRemarkInfo contactRemarkInfo = new ContactRemarkInfo();
        contactRemarkInfo.setEmail(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.EMAIL + "")));
        contactRemarkInfo.setName(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.NAME + "")));
        contactRemarkInfo.setCompany(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.COMPANY + "")));
        contactRemarkInfo.setDepartment(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.DEPARTMENT + "")));
        contactRemarkInfo.setPosition(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.POSITION + "")));
        contactRemarkInfo.setPhones(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.PHONES + "")));
        contactRemarkInfo.setAddress(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.ADDRESS + "")));
        contactRemarkInfo.setOthers(cursor.getString(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.OTHERS + "")));
        contactRemarkInfo.setImportant(cursor.getInt(cursor.getColumnIndex(Schemas.ContactsRemarkSchemaColumns.IMPORTANT + "")) == 1);
        return contactRemarkInfo;
    }

    /**
     * @param remark contact's remark info
     * @return content values contains {@code Schemas.ContactsRemarkSchemaColumns}
     */
    private ContentValues remarkToContentValues(ContactRemarkInfo remark) {
        ContentValues remarkCv = new ContentValues();
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.EMAIL + "", remark.getEmail());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.NAME + "", remark.getName());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.COMPANY + "", remark.getCompany());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.DEPARTMENT + "", remark.getDepartment());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.POSITION + "", remark.getPosition());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.PHONES + "", remark.getPhones());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.ADDRESS + "", remark.getAddress());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.OTHERS + "", remark.getOthers());
        remarkCv.put(Schemas.ContactsRemarkSchemaColumns.IMPORTANT + "", remark.isImportant() ? 1 : 0);
        return remarkCv;
    }

    /**
     * Maps the getContactInfo row. Contact fields are looked up by column name. Enterprise fields
     * are read by position after the contact block, because the joined tables would repeat names
     * such as email.
     */
    private ContactInfo cursorToContactInfo(Cursor cursor) {
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setEmail(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.EMAIL + "")));
        contactInfo.setName(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.NAME + "")));
        contactInfo.setCompany(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.COMPANY + "")));
        contactInfo.setDepartment(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.DEPARTMENT + "")));
        contactInfo.setPosition(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.POSITION + "")));
        contactInfo.setAvatarHash(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.AVATAR_HASH + "")));
        contactInfo.setSendCount(cursor.getInt(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.SEND_COUNT + "")));
        contactInfo.setReceiveCount(cursor.getInt(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.RECEIVE_COUNT + "")));
        contactInfo.setDeleted(1 == cursor.getInt(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.DELETED + "")));
        contactInfo.setEISContact(1 == cursor.getInt(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.IS_EIS_CONTACT + "")));
        contactInfo.setUsedMailChat(1 == cursor.getInt(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.USED_MAILCHAT + "")));
        contactInfo.setMailName(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.MAIL_NAME + "")));
        contactInfo.setPhone(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.PHONE + "")));
        contactInfo.setWork_num(cursor.getString(cursor.getColumnIndex(Schemas.ContactsSchemaColumns.WORK_NUM + "")));

        int index = Schemas.ContactsSchemaColumns.values().length;
        contactInfo.setEisName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NAME.ordinal() + index));
        contactInfo.setEisNickName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NICK_NAME.ordinal() + index));
        contactInfo.setEisAvatarHash(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH.ordinal() + index));
        contactInfo.setEisUsedMailChat(cursor.getInt(Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT.ordinal() + index) == 1);
        contactInfo.setEisCompany(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.COMPANY.ordinal() + index));
        contactInfo.setEisPhone(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.PHONE.ordinal() + index));

        index = index + Schemas.EnterpriseContactsSchemaColumns.values().length;
        // This overwrites the department read by name above with the enterprise department name.
        // For a contact with no directory row the LEFT JOIN gives null, so the department comes
        // back null.
        contactInfo.setDepartment(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.NAME.ordinal() + index));
        index = index + Schemas.EnterpriseDepartmentSchemaColumns.values().length;
        contactInfo.setLeader(cursor.getInt(Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER.ordinal() + index) == 1);
        return contactInfo;
    }

    /**
     * Maps a row laid out as enterprise_contacts, enterprise_department, relation. The department
     * block starts after the enterprise-contact column count, and the result is always marked as
     * an EIS contact.
     */
    private ContactInfo cursorToContactInfo_EnterpriseContact(Cursor cursor) {
        ContactInfo contactInfo = new ContactInfo();
        int index = Schemas.EnterpriseContactsSchemaColumns.values().length;

        contactInfo.setEmail(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.EMAIL.ordinal()));
        contactInfo.setEisName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NAME.ordinal()));
        contactInfo.setEisNickName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NICK_NAME.ordinal()));
        contactInfo.setEisAvatarHash(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH.ordinal()));
        contactInfo.setEisUsedMailChat(cursor.getInt(Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT.ordinal()) == 1);
        contactInfo.setEisCompany(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.COMPANY.ordinal()));
        contactInfo.setEISContact(true);

        contactInfo.setDepartment(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.NAME.ordinal() + index));
        index = index + Schemas.EnterpriseDepartmentSchemaColumns.values().length;
        contactInfo.setLeader(cursor.getInt(Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER.ordinal() + index) == 1);
        return contactInfo;
    }


    /**
     * Maps one row of the getEISNodes contact query. Offsets follow its column order: enterprise
     * contact, department, relation, then the LEFT JOINed remark and contact blocks, which are
     * null when there is no match.
     */
    private EISNode cursorToEISNode(Cursor cursor) {
        EISNode node = new EISNode();

        node.setEmail(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.EMAIL.ordinal()));
        node.setName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NAME.ordinal()));
        node.setMailChatName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NICK_NAME.ordinal()));
        node.setAvatarHash(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH.ordinal()));
        node.setUsedMailChat(cursor.getInt(Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT.ordinal()) == 1);
        node.setSortid(cursor.getInt(Schemas.EnterpriseContactsSchemaColumns.SORTID.ordinal()));
        node.setTopid(cursor.getInt(Schemas.EnterpriseContactsSchemaColumns.TOPID.ordinal()));

        int index = Schemas.EnterpriseContactsSchemaColumns.values().length;
        node.setDepartmentId(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.ID.ordinal() + index));
        node.setDepartmentName(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.NAME.ordinal() + index));
        node.setParentId(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.ID.ordinal() + index));
        node.setTotalMemberCount(cursor.getInt(Schemas.EnterpriseDepartmentSchemaColumns.MEMBER_TOTAL_COUNT.ordinal() + index));
        node.setChildDepCount(cursor.getInt(Schemas.EnterpriseDepartmentSchemaColumns.CHILD_DEPARTMENT_COUNT.ordinal() + index));

        // Each offset step adds a full enum length. Adding a column to any of these tables without
        // updating the matching Schemas enum shifts every later read.
        index = index + Schemas.EnterpriseDepartmentSchemaColumns.values().length;
        node.setLeader(cursor.getInt(Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER.ordinal() + index) == 1);

        index = index + Schemas.EnterpriseContactDepartmentSchemaColumns.values().length;
        ContactRemarkInfo contactRemarkInfo = new ContactRemarkInfo();
        contactRemarkInfo.setEmail(cursor.getString(Schemas.ContactsRemarkSchemaColumns.EMAIL.ordinal() + index));
        contactRemarkInfo.setName(cursor.getString(Schemas.ContactsRemarkSchemaColumns.NAME.ordinal() + index));
        contactRemarkInfo.setCompany(cursor.getString(Schemas.ContactsRemarkSchemaColumns.COMPANY.ordinal() + index));
        contactRemarkInfo.setDepartment(cursor.getString(Schemas.ContactsRemarkSchemaColumns.DEPARTMENT.ordinal() + index));
        contactRemarkInfo.setPosition(cursor.getString(Schemas.ContactsRemarkSchemaColumns.POSITION.ordinal() + index));
        contactRemarkInfo.setPhones(cursor.getString(Schemas.ContactsRemarkSchemaColumns.PHONES.ordinal() + index));
        contactRemarkInfo.setAddress(cursor.getString(Schemas.ContactsRemarkSchemaColumns.ADDRESS.ordinal() + index));
        contactRemarkInfo.setOthers(cursor.getString(Schemas.ContactsRemarkSchemaColumns.OTHERS.ordinal() + index));
        contactRemarkInfo.setImportant(cursor.getInt(Schemas.ContactsRemarkSchemaColumns.IMPORTANT.ordinal() + index) == 1);
        node.setRemarkInfo(contactRemarkInfo);


        // From the personal contact row only the avatar hash is read. It is null when the
        // enterprise email has no contact row.
        index = index + Schemas.ContactsRemarkSchemaColumns.values().length;
        node.setContactAvatarHash(cursor.getString(Schemas.ContactsSchemaColumns.AVATAR_HASH.ordinal() + index));
        return node;
    }

    /**
     * Maps a row from the single-table department query, so plain ordinals are enough. Sort is
     * read as text, matching the "0" string stored by saveOrUpdateContaict.
     */
    private EISNode cursorToEISNode_Department(Cursor cursor) {
        EISNode node = new EISNode();
        node.setDepartmentId(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.ID.ordinal()));
        node.setDepartmentName(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.NAME.ordinal()));
        node.setParentId(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.PARENT_ID.ordinal()));
        node.setSort(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.SORT_ID.ordinal()));
        node.setTotalMemberCount(cursor.getInt(Schemas.EnterpriseDepartmentSchemaColumns.MEMBER_TOTAL_COUNT.ordinal()));
        node.setChildDepCount(cursor.getInt(Schemas.EnterpriseDepartmentSchemaColumns.CHILD_DEPARTMENT_COUNT.ordinal()));
        return node;
    }

    /**
     * Same offsets as cursorToContactInfo_EnterpriseContact, but fills a ContactEISInfo that also
     * carries the enterprise phone.
     */
    private ContactEISInfo cursorToContactEISInfo(Cursor cursor) {
        ContactEISInfo contactEISInfo = new ContactEISInfo();
        contactEISInfo.setEmail(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.EMAIL.ordinal()));
        contactEISInfo.setName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NAME.ordinal()));
        contactEISInfo.setNickName(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.NICK_NAME.ordinal()));
        contactEISInfo.setAvatarHash(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.AVATAR_HASH.ordinal()));
        contactEISInfo.setUsedMailChat(cursor.getInt(Schemas.EnterpriseContactsSchemaColumns.USED_MAILCHAT.ordinal()) == 1);
        contactEISInfo.setCompany(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.COMPANY.ordinal()));
        contactEISInfo.setPhone(cursor.getString(Schemas.EnterpriseContactsSchemaColumns.PHONE.ordinal()));

        int index = Schemas.EnterpriseContactsSchemaColumns.values().length;
        contactEISInfo.setDepartment(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.NAME.ordinal() + index));
        index = index + Schemas.EnterpriseDepartmentSchemaColumns.values().length;
        contactEISInfo.setLeader(cursor.getInt(Schemas.EnterpriseContactDepartmentSchemaColumns.IS_LEADER.ordinal() + index) == 1);
        return contactEISInfo;
    }


    /**
     * Replaces the contact's email in place with the result of filterEmailString. Every insert or
     * upsert path above calls it before building values, so stored keys are the filtered form.
     */
    public void filterContactEmail(final ContactInfo contact) {
        String filteredEmail = filterEmailString(contact.getEmail());
        contact.setEmail(filteredEmail);
    }

    /**
     * Filters the email of each part of the wrapper that is present. A null contact or remark is
     * skipped instead of failing.
     */
    public void filterContactEmail(final ContactInfoWrapper contactInfoWrapper) {
        final ContactInfo contact = contactInfoWrapper.contactInfo;
        final ContactRemarkInfo remark = contactInfoWrapper.remarkInfo;
        if (null != contact) {
            filterContactEmail(contact);
        }
        if (null != remark) {
            filterContactEmail(remark);
        }
    }

    public void filterContactEmail(final ContactRemarkInfo contact) {
        String filteredEmail = filterEmailString(contact.getEmail());
        contact.setEmail(filteredEmail);
    }

    /**
     * Delegates to the framework StringUtils.replaceChinaChannelto35cn, the single place where
     * stored and queried email keys are normalised.
     */
    public String filterEmailString(String email) {
        return net.cynefen.ares.framework.util.StringUtils.replaceChinaChannelto35cn(email);
    }

    /**
     * Copies the directory fields from contactEISInfo onto contactInfo. It does nothing when
     * either argument is null and leaves non-directory fields alone.
     */
    private void fillEISInfo(final ContactInfo contactInfo, final ContactEISInfo contactEISInfo) {
        if (contactInfo != null && contactEISInfo != null) {
            contactInfo.setEisName(contactEISInfo.getName());
            contactInfo.setEisNickName(contactEISInfo.getNickName());
            contactInfo.setEisAvatarHash(contactEISInfo.getAvatarHash());
            contactInfo.setEisCompany(contactEISInfo.getCompany());
            contactInfo.setEisDepartment(contactEISInfo.getDepartment());
            contactInfo.setLeader(contactEISInfo.isLeader());
            contactInfo.setEisUsedMailChat(contactEISInfo.isUsedMailChat());
            contactInfo.setEisPhone(contactEISInfo.getPhone());
        }
    }


    /**
     * Returns the departments whose PARENT_ID equals the group's id. A MailChatException is logged
     * and turned into a null result, so null means failure while an empty list means no child
     * departments. A null parentGroup throws before the try.
     */
    public List<GroupEntity> getLoadGroupInfo(GroupEntity parentGroup) {
        final String sql = "SELECT * FROM enterprise_department WHERE enterprise_department."
                + Schemas.EnterpriseDepartmentSchemaColumns.PARENT_ID
                + " = ?";
        final String[] selectionArgs = new String[]{parentGroup.getGroup_id()};
        try {
            return database.execute(false, new LockableDatabase.DbCallback<List<GroupEntity>>() {
                @Override
                public List<GroupEntity> doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                        MailChatException {
                    List<GroupEntity> thisGroup = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQuery(sql, selectionArgs);
                        while (cursor.moveToNext()) {
                            GroupEntity group = cursorToGroupEntity(cursor);
                            thisGroup.add(group);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return thisGroup;
                }
            });
        } catch (MailChatException e) {
            Log.e("getLoadGroupInfo", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only name and id from a department row, so other GroupEntity fields stay at their
     * defaults.
     */
    private GroupEntity cursorToGroupEntity(Cursor cursor) {
        GroupEntity group = new GroupEntity();
        group.setGroup_name(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.NAME.ordinal()));
        group.setGroup_id(cursor.getString(Schemas.EnterpriseDepartmentSchemaColumns.ID.ordinal()));
        return group;
    }

    /**
     * Returns one UserEntity per relation row of the group's department, with the same failure
     * rule as getLoadGroupInfo: null on a MailChatException, and an empty list when the department
     * has no members.
     */
    public List<UserEntity> getLoadUsersInfo(GroupEntity group) {
        final String sql = "SELECT * FROM enterprise_contacts_department WHERE enterprise_contacts_department."
                + Schemas.EnterpriseContactDepartmentSchemaColumns.DEPARTMENT_ID
                + " = ?";
        final String[] selectionArgs = new String[]{group.getGroup_id()};
        try {
            return database.execute(false, new LockableDatabase.DbCallback<List<UserEntity>>() {
                @Override
                public List<UserEntity> doDbWork(SQLiteDatabase database) throws LockableDatabase.WrappedException,
                        MailChatException {
                    List<UserEntity> thisUserList = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQuery(sql, selectionArgs);
                        while (cursor.moveToNext()) {
                            UserEntity userEntity = cursorToUserEntity(cursor);
                            thisUserList.add(userEntity);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return thisUserList;
                }
            });
        } catch (MailChatException e) {
            Log.e("getLoadUsersInfo", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads email and name from the relation row itself. Rows written by
     * cleanAllAndSaveEnterpriseContact leave NAME out, so those users get whatever the column
     * holds by default.
     */
    private UserEntity cursorToUserEntity(Cursor cursor) {
        UserEntity userEntity = new UserEntity();
        userEntity.setEmail(cursor.getString(Schemas.EnterpriseContactDepartmentSchemaColumns.CONTACTS_EMAIL.ordinal()));
        userEntity.setRn(cursor.getString(Schemas.EnterpriseContactDepartmentSchemaColumns.NAME.ordinal()));
        return userEntity;
    }
}
