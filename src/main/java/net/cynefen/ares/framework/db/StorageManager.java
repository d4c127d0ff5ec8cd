package net.cynefen.ares.framework.db;

import android.content.Context;

import net.cynefen.ares.framework.util.PathUtil;

import java.io.File;

/**
 * Where each store keeps its database file and its attachments. There is one storage, the app's
 * internal one ("Internal Storage"), laid out by PathUtil, which the Application sets up: database
 * files go to PathUtil.getDbDir() and attachment folders under PathUtil.getAttDir(), the folders
 * that logging out of an account deletes.
 */
public class StorageManager {
    private static final String DB_SUFFIX = ".db";
    private static final String ATT_SUFFIX = ".db_att";
    private static StorageManager sInstance;

    public static synchronized StorageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorageManager();
        }
        return sInstance;
    }

    /** The database file of the store uuid, e.g. "<databases>/<uuid>.db". */
    public File getDatabase(String uuid, String providerId) {
        return new File(PathUtil.getInstance().getDbDir(), uuid + DB_SUFFIX);
    }

    /** The folder for the attachments of the store uuid, created when missing. */
    public File getAttachmentDirectory(String uuid, String providerId) {
        File dir = new File(PathUtil.getInstance().getAttDir(), uuid + ATT_SUFFIX);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
