package net.cynefen.caldav.database

import android.content.ContentValues
import android.database.Cursor
import net.cynefen.caldav.entity.Event

class EventsDao(private val database: EventsDatabase) {

    fun getEventWithId(id: Long): Event? = query("id = ?", id.toString()).firstOrNull()

    fun getEventWithImportId(importId: String): Event? = query("import_id = ?", importId).firstOrNull()

    /** Inserts an event without id, else replaces the row of its id; returns the id. */
    fun insertOrUpdate(event: Event): Long {
        val values = toValues(event)
        val db = database.writableDatabase
        val id = event.id
        if (id != null && db.update("events", values, "id = ?", arrayOf(id.toString())) > 0) {
            return id
        }
        if (id != null) values.put("id", id)
        return db.insertOrThrow("events", null, values)
    }

    fun deleteEventWithId(id: Long) {
        database.writableDatabase.delete("events", "id = ?", arrayOf(id.toString()))
    }

    private fun query(selection: String, vararg args: String): List<Event> =
        database.readableDatabase.query("events", null, selection, arrayOf(*args), null, null, "id").use { c ->
            val events = ArrayList<Event>()
            while (c.moveToNext()) events.add(fromCursor(c))
            events
        }

    private fun toValues(e: Event) = ContentValues().apply {
        put("start_ts", e.startTS)
        put("end_ts", e.endTS)
        put("title", e.title)
        put("location", e.location)
        put("description", e.description)
        put("reminder_minutes", e.reminderMinutes)
        put("reminder_type", e.reminderType)
        put("repeat_interval", e.repeatInterval)
        put("repeat_rule", e.repeatRule)
        put("repeat_limit", e.repeatLimit)
        put("repetition_exceptions", e.repetitionExceptions.joinToString(","))
        put("import_id", e.importId)
        put("time_zone", e.timeZone)
        put("flags", e.flags)
        put("event_type", e.eventType)
        put("parent_id", e.parentId)
        put("last_updated", e.lastUpdated)
        put("source", e.source)
        put("availability", e.availability)
        put("caldav_calendar_id", e.calDAVCalendarId)
        put("caldav_event_id", e.calDAVEventId)
        put("method", e.method)
        put("attendees", e.attendees)
        put("organizer", e.organizer)
    }

    private fun fromCursor(c: Cursor): Event {
        fun long(name: String) = c.getLong(c.getColumnIndexOrThrow(name))
        fun int(name: String) = c.getInt(c.getColumnIndexOrThrow(name))
        fun str(name: String) = c.getString(c.getColumnIndexOrThrow(name))
        return Event(
            long("id"), long("start_ts"), long("end_ts"), str("title"), str("location"), str("description"),
            int("reminder_minutes"), int("reminder_type"), int("repeat_interval"), int("repeat_rule"), long("repeat_limit"),
            str("repetition_exceptions").split(",").filter { it.isNotEmpty() }.mapTo(ArrayList()) { it.toLong() },
            str("import_id"), str("time_zone"), int("flags"), long("event_type"), long("parent_id"), long("last_updated"),
            str("source"), int("availability"), int("caldav_calendar_id"), long("caldav_event_id"), str("method"),
            str("attendees"), str("organizer")
        )
    }
}
