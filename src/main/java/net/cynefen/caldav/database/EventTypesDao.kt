/*
 * Reads and writes the event_types table of EventsDatabase. Every read goes through query, which
 * returns rows ordered by id. insertOrUpdate updates by id first and inserts only when no row
 * matched.
 */
package net.cynefen.caldav.database

import android.content.ContentValues
import net.cynefen.caldav.entity.EventType

class EventTypesDao(private val database: EventsDatabase) {

    val eventTypes: List<EventType>
        get() = query(null)

    fun getEventTypeWithId(id: Long): EventType? = query("id = ?", id.toString()).firstOrNull()

    /** Inserts a type without id, else replaces the row of its id; returns the id. */
    fun insertOrUpdate(eventType: EventType): Long {
        val values = ContentValues().apply {
            put("title", eventType.title)
            put("color", eventType.color)
            put("caldav_calendar_id", eventType.caldavCalendarId)
            put("nick_name", eventType.nickName)
            put("email_account", eventType.emailAccount)
        }
        val db = database.writableDatabase
        val id = eventType.id
        // No row updated (a null id, or an id with no row) falls through to the insert below.
        if (id != null && db.update("event_types", values, "id = ?", arrayOf(id.toString())) > 0) {
            return id
        }
        // An id that matched no row is inserted as given, so the caller's id stays valid.
        if (id != null) values.put("id", id)
        return db.insertOrThrow("event_types", null, values)
    }

    private fun query(selection: String?, vararg args: String): List<EventType> =
        database.readableDatabase.query("event_types", null, selection, if (selection == null) null else arrayOf(*args), null, null, "id").use { c ->
            val types = ArrayList<EventType>()
            while (c.moveToNext()) {
                // The projection is null, so columns come in CREATE TABLE order: id, title, color,
                // caldav_calendar_id, nick_name, email_account.
                types.add(EventType(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5)))
            }
            types
        }
}
