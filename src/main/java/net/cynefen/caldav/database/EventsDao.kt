/*
 * Stores events in the events table and expands repeating events into occurrences for a time
 * range, with all times in seconds. getEventsFromTo picks candidate rows in SQL. For each row,
 * occurrences walks the repetition period by period from the first start. In each period,
 * candidates gives the start times, and each start is checked against the start time, the range,
 * the repeat limit and the exception list. insertOrUpdate and the read paths convert through
 * toValues and fromCursor.
 */
package net.cynefen.caldav.database

import android.content.ContentValues
import android.database.Cursor
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.helpers.MONTH
import net.cynefen.caldav.helpers.REPEAT_LAST_DAY
import net.cynefen.caldav.helpers.REPEAT_ORDER_WEEKDAY
import net.cynefen.caldav.helpers.REPEAT_ORDER_WEEKDAY_USE_LAST
import net.cynefen.caldav.helpers.WEEK
import net.cynefen.caldav.helpers.YEAR
import net.cynefen.caldav.helpers.DAY
import net.cynefen.caldav.utils.isXMonthlyRepetition
import net.cynefen.caldav.utils.isXWeeklyRepetition
import net.cynefen.caldav.utils.isXYearlyRepetition
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class EventsDao(private val database: EventsDatabase) {

    fun getEventWithId(id: Long): Event? = query("id = ?", id.toString()).firstOrNull()

    fun getEventWithImportId(importId: String): Event? = query("import_id = ?", importId).firstOrNull()

    /**
     * The events that overlap [fromTS, toTS), a repeating event by each occurrence (a copy with the
     * occurrence's start and end), in start order.
     */
    fun getEventsFromTo(fromTS: Long, toTS: Long): List<Event> =
        query("start_ts < ? AND (end_ts > ? OR start_ts >= ? OR repeat_interval > 0)", toTS.toString(), fromTS.toString(), fromTS.toString())
            .flatMap { it.occurrences(fromTS, toTS) }.sortedBy { it.startTS }

    /** Inserts an event without id, else replaces the row of its id; returns the id. */
    fun insertOrUpdate(event: Event): Long {
        // toValues leaves out id, so an update never changes a row's id.
        val values = toValues(event)
        val db = database.writableDatabase
        val id = event.id
        if (id != null && db.update("events", values, "id = ?", arrayOf(id.toString())) > 0) {
            return id
        }
        if (id != null) values.put("id", id)
        // insertOrThrow throws on a failed insert instead of returning -1.
        return db.insertOrThrow("events", null, values)
    }

    fun deleteEventWithId(id: Long) {
        database.writableDatabase.delete("events", "id = ?", arrayOf(id.toString()))
    }

    private fun query(selection: String, vararg args: String): List<Event> =
        database.readableDatabase.query("events", null, selection, arrayOf(*args), null, null, "id").use { c ->
            val events = ArrayList<Event>()
            // The rows come back in id order; getEventsFromTo re-sorts the expanded occurrences by
            // start.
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
        // Exceptions are stored as comma-joined seconds, e.g. [100, 200] becomes "100,200", and an
        // empty list becomes an empty string.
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
        // Columns are looked up by name, so this mapping does not depend on column order.
        fun long(name: String) = c.getLong(c.getColumnIndexOrThrow(name))
        fun int(name: String) = c.getInt(c.getColumnIndexOrThrow(name))
        fun str(name: String) = c.getString(c.getColumnIndexOrThrow(name))
        // Parts of the exception string that are empty are filtered out before toLong, so an empty
        // string gives an empty list.
        return Event(
            long("id"), long("start_ts"), long("end_ts"), str("title"), str("location"), str("description"),
            int("reminder_minutes"), int("reminder_type"), int("repeat_interval"), int("repeat_rule"), long("repeat_limit"),
            str("repetition_exceptions").split(",").filter { it.isNotEmpty() }.mapTo(ArrayList()) { it.toLong() },
            str("import_id"), str("time_zone"), int("flags"), long("event_type"), long("parent_id"), long("last_updated"),
            str("source"), int("availability"), int("caldav_calendar_id"), long("caldav_event_id"), str("method"),
            str("attendees"), str("organizer")
        )
    }

    private fun Event.occurrences(fromTS: Long, toTS: Long): List<Event> {
        val duration = endTS - startTS
        // The second test keeps zero-length events: with duration 0 and ts equal to fromTS, ts + 0
        // > fromTS fails but ts >= fromTS holds.
        fun overlaps(ts: Long) = ts < toTS && (ts + duration > fromTS || ts >= fromTS)
        // A non-repeating event yields itself or nothing.
        if (repeatInterval <= 0) return if (overlaps(startTS)) listOf(this) else emptyList()
        val first = DateTime(startTS * 1000L, DateTimeZone.forID(timeZoneString))
        // a yearly rule is a monthly one every 12 months
        val months = when {
            // A yearly interval becomes months: for example, twice YEAR gives 24.
            repeatInterval.isXYearlyRepetition() -> 12 * (repeatInterval / YEAR)
            repeatInterval.isXMonthlyRepetition() -> repeatInterval / MONTH
            else -> 0
        }
        val result = ArrayList<Event>()
        var count = 0
        var step = 0
        while (true) {
            val anchor = when {
                // Month-based repeats anchor on the 1st of every nth month so that candidates can
                // choose the day. Other repeats step whole weeks or days, with at least one day
                // per step so the loop advances.
                months > 0 -> first.withDayOfMonth(1).plusMonths(months * step)
                repeatInterval.isXWeeklyRepetition() -> first.plusWeeks(repeatInterval / WEEK * step)
                else -> first.plusDays(maxOf(1, repeatInterval / DAY) * step)
            }
            step++
            if (anchor.minusMonths(1).millis / 1000L >= toTS) return result
            for (start in candidates(first, anchor, months)) {
                val ts = start.millis / 1000L
                // Skips starts before the event's own start, e.g. weekdays earlier in the first
                // week.
                if (ts < startTS) continue
                // A positive repeatLimit is a last start in seconds; a negative one is a count, so
                // -3 stops after three starts.
                if (ts >= toTS || (repeatLimit > 0 && ts > repeatLimit) || (repeatLimit < 0 && count >= -repeatLimit)) return result
                // Starts that are excepted or outside the range are counted too, so they still use
                // up a count limit.
                count++
                if (ts !in repetitionExceptions && overlaps(ts)) result.add(copy(startTS = ts, endTS = ts + duration))
            }
        }
    }

    /** The occurrence starts of the period at anchor (a month start, a week's day or a day), ascending. */
    private fun Event.candidates(first: DateTime, anchor: DateTime, months: Int): List<DateTime> {
        if (months > 0) {
            val lastDay = anchor.dayOfMonth().withMaximumValue()
            val weekday = first.dayOfWeek
            val day = when (repeatRule) {
                REPEAT_LAST_DAY -> lastDay
                // Gives the last of first's weekday in the month: if the last day is a Sunday (7)
                // and the weekday is a Friday (5), (7 - 5 + 7) % 7 = 2, so it steps back to
                // Friday.
                REPEAT_ORDER_WEEKDAY_USE_LAST -> lastDay.minusDays((lastDay.dayOfWeek - weekday + 7) % 7)
                // Finds the first matching weekday on or after the 1st, then adds (day - 1) / 7
                // weeks; a first start on the 15th adds 2 weeks, giving the third such weekday.
                REPEAT_ORDER_WEEKDAY -> anchor.plusDays((weekday - anchor.dayOfWeek + 7) % 7).plusWeeks((first.dayOfMonth - 1) / 7)
                else -> if (first.dayOfMonth <= lastDay.dayOfMonth) anchor.withDayOfMonth(first.dayOfMonth) else null
            }
            // A day that overflows into the next month is dropped, so that month has no
            // occurrence. So is the null from a month too short for first's day (the 31st skips
            // 30-day months).
            return listOfNotNull(day?.takeIf { it.monthOfYear == anchor.monthOfYear })
        }
        if (repeatInterval.isXWeeklyRepetition()) {
            // bit (n - 1) marks ISO weekday n; no bits means the first occurrence's weekday
            val rule = if (repeatRule == 0) 1 shl (first.dayOfWeek - 1) else repeatRule
            // For example, rule 5 sets bits 0 and 2, giving Monday and Wednesday of the anchor's
            // week.
            return (1..7).filter { rule and (1 shl (it - 1)) != 0 }.map { anchor.withDayOfWeek(it) }
        }
        // A daily repeat has one start per period: the anchor itself.
        return listOf(anchor)
    }
}
