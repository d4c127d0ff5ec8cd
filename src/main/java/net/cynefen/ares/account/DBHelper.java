/*
 * Opens the SQLCipher-backed account database through ORMLite and caches one DAO per entity class.
 * One shared helper is created on first request; reset swaps the database file name and forces a
 * fresh helper. Callers register entity classes with setTableClass before the first open so
 * onCreate can create their tables, and onUpgrade adds columns to the accountinfo table step by
 * step for older schema versions. getPassword supplies the key SQLCipher needs to open the file.
 */
package net.cynefen.ares.account;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.util.Md5Utils;
import net.sqlcipher.database.SQLiteDatabase;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private final static int VERSION = 5;

    private static DBHelper instance;
    /**
     * The file name is an MD5 hash of a fixed string plus .db; reset can replace it, and the new
     * name applies to every helper built afterwards.
     */
    private static String DATABASE = Md5Utils.getMd5("account") + ".db";

    Context context;

    public DBHelper(Context context) {
        super(context, DATABASE, null, VERSION);
        this.context = context;
    }

    public synchronized static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Closes and drops the current helper along with its cached DAOs and table list, then builds a
     * new helper for the given file name; the new helper starts with an empty table list, so
     * classes must be registered again.
     */
    public void reset(Context context, String db) {
        DATABASE = db;
        if (instance != null) {
            instance.close();
            instance = null;
            daoMaps.clear();
            tableClass.clear();
        }
        DBHelper.getInstance(context);
    }

    private HashMap<String, Dao> daoMaps = new HashMap<>();
    private List<Class> tableClass = new ArrayList<Class>();

    public void setTableClass(List list) {
        tableClass.addAll(list);
    }

    /**
     * The cache key is the class's simple name: the first call for a name asks ORMLite for the
     * DAO, and later calls reuse it.
     */
    public synchronized Dao getdao(Class c) throws SQLException {
        Dao instance = null;

        String className = c.getSimpleName();

        if (daoMaps.containsKey(className)) {
            instance = daoMaps.get(className);
        } else {
            instance = super.getDao(c);
            daoMaps.put(className, instance);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Only classes registered before the database file is first created get a table here.
            for (Class c : tableClass) {
                TableUtils.createTableIfNotExists(connectionSource, c);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int odv, int ndv) {
        Log.i("DBHelper", "DBHelper>>> [odv=" + odv + "| ndv=" + ndv + "]");

        // The steps are separate ifs, not else-ifs, so a version-1 database runs every step in
        // order, while odv=2 skips this block and still gets the mainAccountEmail and Node
        // columns. Each step catches its own SQLException, so one failing ALTER does not stop
        // later steps.
        if (odv < 2) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, LocalContact.class);

                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN mailSize  TEXT");

                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN useMailSize  TEXT");

                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN groups  TEXT");

                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN attachSize  TEXT");

                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN rcptSize  TEXT");

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (odv < 3) {
            try {
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN mainAccountEmail  TEXT");

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (odv < 4) {
            try {
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN Node_Id  TEXT");
                getdao(Account.class).executeRawNoArgs("ALTER TABLE accountinfo ADD COLUMN Node_Host  TEXT");


            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getPassword() {
        return MailChatApplication.NEWMMKVCRYPTKEY;
    }
}
