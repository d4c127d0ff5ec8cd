package net.cynefen.ares.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.util.PathUtil;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LockableDatabaseTest {

    static class Schema implements LockableDatabase.SchemaDefinition {
        int upgrades;

        @Override
        public int getVersion() {
            return 2;
        }

        @Override
        public void doDbUpgrade(SQLiteDatabase db) {
            upgrades++;
            db.execSQL("CREATE TABLE t (v TEXT)");
            db.setVersion(2);
        }
    }

    @Test
    public void upgradeRunsOnceAndFilesLiveWhereLogoutCleans() throws Exception {
        Schema schema = new Schema();
        LockableDatabase first = new LockableDatabase(RuntimeEnvironment.getApplication(), "u1.email", schema);
        first.setStorageProviderId("Internal Storage");
        first.open();
        LockableDatabase again = new LockableDatabase(RuntimeEnvironment.getApplication(), "u1.email", schema);
        again.open();
        assertEquals(1, schema.upgrades);

        StorageManager storage = StorageManager.getInstance(RuntimeEnvironment.getApplication());
        File db = storage.getDatabase("u1.email", first.getStorageProviderId());
        assertTrue(db.exists());
        assertEquals(new File(PathUtil.getInstance().getDbDir()), db.getParentFile());
        File att = storage.getAttachmentDirectory("a@umail.test.email", first.getStorageProviderId());
        assertTrue(att.isDirectory());
        assertTrue(att.getPath().startsWith(PathUtil.getInstance().getAttDir()));
    }

    @Test
    public void failedWorkRollsBackAndSurfacesAsMailChatException() throws Exception {
        LockableDatabase database = new LockableDatabase(RuntimeEnvironment.getApplication(), "u2.email", new Schema());
        database.open();
        try {
            database.execute(true, db -> {
                db.execSQL("INSERT INTO t VALUES ('x')");
                throw new LockableDatabase.WrappedException(new IOException("disk"));
            });
            fail();
        } catch (MailChatException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        int rows = database.execute(false, db -> {
            try (android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM t", null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        });
        assertEquals(0, rows);
    }
}
