/*
 * Stand-in for the SQLCipher flavour of ORMLite's OrmLiteSqliteOpenHelper, whose subclasses get the
 * net.sqlcipher SQLiteDatabase in onCreate/onUpgrade and give the key through getPassword(). It
 * takes the place of the class of this name in ormlite-android, which pom.xml leaves out when it
 * unpacks that jar. ORMLite's own AndroidConnectionSource does the work over Android's SQLite, so
 * the key is asked for and not used for encryption.
 */
package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

    private final AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract void onCreate(net.sqlcipher.database.SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(net.sqlcipher.database.SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion);

    protected abstract String getPassword();

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(connectionSource, clazz);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        DatabaseConnection saved = useOpenDatabase(db);
        try {
            onCreate(new net.sqlcipher.database.SQLiteDatabase(db), connectionSource);
        } finally {
            connectionSource.clearSpecialConnection(saved);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseConnection saved = useOpenDatabase(db);
        try {
            onUpgrade(new net.sqlcipher.database.SQLiteDatabase(db), connectionSource, oldVersion, newVersion);
        } finally {
            connectionSource.clearSpecialConnection(saved);
        }
    }

    /**
     * While SQLiteOpenHelper creates or upgrades the file, the DAOs must run on the database being
     * opened: asking the helper for it again would be a recursive open. Returns the connection
     * saved for that time, or null when one was already in place.
     */
    private DatabaseConnection useOpenDatabase(SQLiteDatabase db) {
        if (connectionSource.getSpecialConnection(null) != null) {
            return null;
        }
        DatabaseConnection connection = new AndroidDatabaseConnection(db, true);
        try {
            connectionSource.saveSpecialConnection(connection);
        } catch (SQLException e) {
            throw new IllegalStateException("could not use the database being opened", e);
        }
        return connection;
    }
}
