package net.cynefen.ares.framework.db;

import android.content.Context;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One encrypted SQLite store (one per account and module), opened from the file StorageManager
 * names and brought to the schema's version on open. Database work runs through execute, under a
 * shared lock; open takes the lock alone, so no work runs while the handle is being replaced.
 */
public class LockableDatabase {
    private static final String TAG = "LockableDatabase";

    /** Work on the open database; may wrap a checked exception in a WrappedException. */
    public interface DbCallback<T> {
        T doDbWork(SQLiteDatabase db) throws WrappedException, MailChatException;
    }

    /**
     * The tables of a store. doDbUpgrade runs when the stored version differs from getVersion
     * and must leave the database at getVersion.
     */
    public interface SchemaDefinition {
        int getVersion();

        void doDbUpgrade(SQLiteDatabase db);
    }

    /** Carries a checked exception out of a DbCallback; execute turns it into a MailChatException. */
    public static class WrappedException extends RuntimeException {
        public WrappedException(Exception cause) {
            super(cause);
        }
    }

    private final Context mContext;
    private final String mUuid;
    private final SchemaDefinition mSchemaDefinition;
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();
    private String mStorageProviderId;
    private SQLiteDatabase mDb;

    public LockableDatabase(Context context, String uuid, SchemaDefinition schemaDefinition) {
        mContext = context;
        mUuid = uuid;
        mSchemaDefinition = schemaDefinition;
    }

    public String getStorageProviderId() {
        return mStorageProviderId;
    }

    public void setStorageProviderId(String storageProviderId) {
        mStorageProviderId = storageProviderId;
    }

    /** Opens (creating when new) the database file and upgrades it when its version is not the schema's. */
    public void open() throws MailChatException {
        mLock.writeLock().lock();
        try {
            File file = StorageManager.getInstance(mContext).getDatabase(mUuid, mStorageProviderId);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            if (mDb != null) {
                mDb.close();
                mDb = null;
            }
            mDb = SQLiteDatabase.openOrCreateDatabase(file, MailChatApplication.NEWMMKVCRYPTKEY, null);
            if (mDb.getVersion() != mSchemaDefinition.getVersion()) {
                Log.i(TAG, "upgrading " + mUuid + " from " + mDb.getVersion() + " to " + mSchemaDefinition.getVersion());
                mSchemaDefinition.doDbUpgrade(mDb);
            }
        } catch (RuntimeException e) {
            if (mDb != null) {
                mDb.close();
                mDb = null;
            }
            throw new MailChatException("Unable to open database " + mUuid, e);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Runs callback on the database; with transactional, in one transaction that is committed
     * only when the callback returns normally.
     */
    public <T> T execute(boolean transactional, DbCallback<T> callback) throws MailChatException {
        mLock.readLock().lock();
        try {
            if (transactional) {
                mDb.beginTransaction();
            }
            try {
                T result = callback.doDbWork(mDb);
                if (transactional) {
                    mDb.setTransactionSuccessful();
                }
                return result;
            } finally {
                if (transactional) {
                    mDb.endTransaction();
                }
            }
        } catch (WrappedException e) {
            throw new MailChatException(e.getCause().getMessage(), e.getCause());
        } finally {
            mLock.readLock().unlock();
        }
    }
}
