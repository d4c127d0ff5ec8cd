/*
 * Stand-in for net.sqlcipher.Cursor (android-database-sqlcipher, native). The cursors of the
 * stand-in SQLiteDatabase are Android's own SQLite cursors seen through this type.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
