/*
 * An SQLite helper at schema version 1 that creates the events and event_types tables plus an
 * index on import_id. getInstance hands out one shared helper per process, built lazily under a
 * lock. EventsDao and EventTypesDao both read and write through it.
 */
package net.cynefen.caldav.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The local event store: one table of events, one of event types (one per mail account). */
class EventsDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "caldav_events.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Every column is NOT NULL, so a null value from toValues or EventTypesDao makes the
        // insert fail.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, start_ts INTEGER NOT NULL, end_ts INTEGER NOT NULL, " +
                "title TEXT NOT NULL, location TEXT NOT NULL, description TEXT NOT NULL, reminder_minutes INTEGER NOT NULL, " +
                "reminder_type INTEGER NOT NULL, repeat_interval INTEGER NOT NULL, repeat_rule INTEGER NOT NULL, " +
                "repeat_limit INTEGER NOT NULL, repetition_exceptions TEXT NOT NULL, import_id TEXT NOT NULL, " +
                "time_zone TEXT NOT NULL, flags INTEGER NOT NULL, event_type INTEGER NOT NULL, parent_id INTEGER NOT NULL, " +
                "last_updated INTEGER NOT NULL, source TEXT NOT NULL, availability INTEGER NOT NULL, " +
                "caldav_calendar_id INTEGER NOT NULL, caldav_event_id INTEGER NOT NULL, method TEXT NOT NULL, " +
                "attendees TEXT NOT NULL, organizer TEXT NOT NULL)")
        // This index serves the import_id lookup in EventsDao.getEventWithImportId.
        db.execSQL("CREATE INDEX events_import_id ON events (import_id)")
        db.execSQL("CREATE TABLE event_types (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, color INTEGER NOT NULL, " +
                "caldav_calendar_id INTEGER NOT NULL, nick_name TEXT NOT NULL, email_account TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Opening a database file of an older version fails with this exception.
        throw IllegalStateException("no upgrade from version $oldVersion")
    }

    companion object {
        /**
         * Volatile lets the unlocked first read see an instance that was fully set by another
         * thread.
         */
        @Volatile
        private var instance: EventsDatabase? = null

        fun getInstance(context: Context): EventsDatabase = instance ?: synchronized(this) {
            // The second null check under the lock stops two threads from each building a helper.
            // The application context keeps the singleton from holding an activity.
            instance ?: EventsDatabase(context.applicationContext).also { instance = it }
        }
    }
}
