/*
 * Serves as the data-access layer for LocalContact rows, wrapping an ORMLite Dao obtained from
 * DBHelper and usually reached through the lazily created singleton from getInstance. Every
 * instance method is synchronized, so calls on one manager run one at a time. Lookups, upserts and
 * searches key on the contact_email column. Database errors are caught and printed, and callers
 * receive null, an empty list or no effect instead of an exception.
 */
package net.cynefen.ares.account.contact;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.DBHelper;

import org.apache.commons.lang3.StringUtils;

public class LocalContactManager {
    /**
     * Created on the first getInstance call; the Context from that call is kept for the life of
     * the process.
     */
    private static LocalContactManager instance;
    private Context mContext;

    /**
     * Stays null if DBHelper fails to supply the Dao, since the constructor only prints the
     * exception.
     */
    private Dao contactDao;

    public LocalContactManager(Context context) {
        this.mContext = context;
        try {
            contactDao = DBHelper.getInstance(context).getDao(LocalContact.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized on the class, so concurrent first calls still build a single instance; later
     * Context arguments are ignored.
     */
    public synchronized static LocalContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalContactManager(context);
        }
        return instance;
    }

    /**
     * Acts as an upsert by email: if a row with the same contact_email exists, its Id is copied
     * into contact, e.g. stored Id 7 makes the new object Id 7, so createOrUpdate updates row 7
     * rather than inserting against the unique email column.
     */
    public synchronized void addlocalcontact(LocalContact contact) {
        QueryBuilder<LocalContact, String> queryBuilder = contactDao.queryBuilder();
        try {
            queryBuilder.where().eq("contact_email", contact.getContact_email());
            LocalContact contact_old = queryBuilder.queryForFirst();
            if (contact_old != null) {
                contact.setId(contact_old.getId());
            }
            contactDao.createOrUpdate(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized List<LocalContact> getAllContacts() {
        try {
            return contactDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns an empty list when the query fails.
        return new ArrayList<LocalContact>();
    }

    /**
     * Returns null for a null or blank email without querying, and also when no row matches or the
     * query fails.
     */
    public synchronized LocalContact getcontactByEmail(String email) {
        LocalContact contact = null;
        if (StringUtils.isNotBlank(email)) {
            QueryBuilder<LocalContact, String> qb = contactDao.queryBuilder();
            try {
                qb.where().eq("contact_email", email);
                contact = qb.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contact;
    }

    /**
     * The Dao deletes by the entity's Id, so the argument needs the Id of a stored row.
     */
    public synchronized void deleteContact(LocalContact bookMessage) {
        try {
            contactDao.delete(bookMessage);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches any email containing the argument: "ab" becomes LIKE '%ab%'. Returns null on
     * failure, unlike getAllContacts, which returns an empty list.
     */
    public synchronized List<LocalContact> SearchContact(String email) {
        try {
            return contactDao.queryBuilder().where().like("contact_email", "%" + email + "%").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
