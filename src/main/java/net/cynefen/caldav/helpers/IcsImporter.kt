/*
 * Turns iCalendar text into Event objects with ical4j, and writes an Event back out as iCalendar
 * text by hand. parse builds the calendar and reads METHOD and the account's address. It then maps
 * each VEVENT through toEvent, which fills the times, flags and attendees, then the repeat rule
 * (readRecur), the exception dates and the first alarm (readAlarm). exportEvents goes the other
 * way: it writes the lines, builds the RRULE with rrule, and folds each line. Both directions
 * share the Event's repeat encoding: the interval in seconds, the weekday bits, the rule codes and
 * the signed repeatLimit.
 */
package net.cynefen.caldav.helpers

import android.content.Context
import com.tencent.mars.xlog.Log
import net.cynefen.ares.account.AccountManager
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.utils.eventsDB
import net.cynefen.caldav.utils.isXMonthlyRepetition
import net.cynefen.caldav.utils.isXWeeklyRepetition
import net.cynefen.caldav.utils.isXYearlyRepetition
import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.data.ParserException
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.Recur
import net.fortuna.ical4j.model.component.VAlarm
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.property.ExDate
import net.fortuna.ical4j.model.property.RRule
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import java.io.InputStream

/** Reads events from iCalendar text (into the local store or not) and writes an event as iCalendar. */
class IcsImporter(private val context: Context) {

    /** Parses every VEVENT and stores it; an event already stored under its UID is replaced. */
    fun importStringEvents(inputStream: InputStream, accountId: Int) {
        for (event in parse(inputStream, accountId)) {
            // Taking the stored row's id lets insertOrUpdate overwrite that row. The id is null
            // when no stored event has this UID.
            event.id = context.eventsDB.getEventWithImportId(event.importId)?.id
            context.eventsDB.insertOrUpdate(event)
        }
    }

    /** The first VEVENT, not stored; null when there is none or the text is not iCalendar. */
    fun importStringReturnEvents(inputStream: InputStream, accountId: Int): Event? = parse(inputStream, accountId).firstOrNull()

    /**
     * Builds the VCALENDAR line by line and joins the lines with CRLF, with a final CRLF too.
     * Folding runs last, on each finished line, so it measures the whole property. All-day events
     * get DATE values from day codes in the device zone, and timed events get UTC DATE-TIMEs.
     * Organizer and attendee lines are copied as stored, only trimmed, so they must already be
     * content lines, like the ones Attendee.toString gives.
     */
    fun exportEvents(event: Event): String {
        val allDay = event.flags and FLAG_ALL_DAY != 0
        val lines = arrayListOf("BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//net.cynefen.caldav//EN")
        // Imported events keep the METHOD they came with, so exporting one writes that method
        // again.
        if (event.method.isNotBlank()) lines += "METHOD:${event.method}"
        lines += "BEGIN:VEVENT"
        lines += "UID:${event.importId}"
        // DTSTAMP is the moment of export, so two exports of the same event differ in this line.
        lines += "DTSTAMP:${utc(System.currentTimeMillis() / 1000)}"
        if (allDay) {
            lines += "DTSTART;VALUE=DATE:${Formatter.getDayCodeFromTS(event.startTS)}"
            // DTEND is the day code of endTS itself, with no day added to it.
            lines += "DTEND;VALUE=DATE:${Formatter.getDayCodeFromTS(event.endTS)}"
        } else {
            lines += "DTSTART:${utc(event.startTS)}"
            lines += "DTEND:${utc(event.endTS)}"
        }
        // escape covers backslash, semicolon, comma and newlines. A colon is left as it is, which
        // TEXT values allow.
        lines += "SUMMARY:${escape(event.title)}"
        if (event.description.isNotEmpty()) lines += "DESCRIPTION:${escape(event.description)}"
        if (event.location.isNotEmpty()) lines += "LOCATION:${escape(event.location)}"
        // Only availability 1 (free) gives TRANSPARENT. toEvent maps TRANSPARENT back to 1.
        lines += "TRANSP:" + if (event.availability == 1) "TRANSPARENT" else "OPAQUE"
        rrule(event)?.let { lines += "RRULE:$it" }
        if (event.repetitionExceptions.isNotEmpty()) {
            // EXDATE uses the same value type as DTSTART, DATE for all-day events, so the excluded
            // values have the same form as the occurrence starts.
            lines += if (allDay) "EXDATE;VALUE=DATE:" + event.repetitionExceptions.joinToString(",") { Formatter.getDayCodeFromTS(it) }
            else "EXDATE:" + event.repetitionExceptions.joinToString(",") { utc(it) }
        }
        if (event.organizer.isNotBlank()) lines += event.organizer.trim()
        // attendees is split on CRLF, the separator toEvent joins with. An empty string splits
        // into one blank piece, which is filtered out.
        event.attendees.split("\r\n").filter { it.isNotBlank() }.forEach { lines += it.trim() }
        // toEvent stores lastUpdated as Date.time, in milliseconds, so it is divided by 1000 here,
        // because utc takes seconds.
        if (event.lastUpdated > 0) lines += "LAST-MODIFIED:${utc(event.lastUpdated / 1000)}"
        // A reminderMinutes of -1 means no reminder, so only 0 and up write an alarm. For example,
        // 10 gives TRIGGER:-PT10M, ten minutes before the start.
        if (event.reminderMinutes >= 0) {
            lines += "BEGIN:VALARM"
            lines += "ACTION:" + if (event.reminderType == 1) "EMAIL" else "DISPLAY"
            lines += "TRIGGER:-PT${event.reminderMinutes}M"
            lines += "SUMMARY:${escape(event.title)}"
            lines += "DESCRIPTION:${escape(event.title)}"
            lines += "END:VALARM"
        }
        lines += "END:VEVENT"
        lines += "END:VCALENDAR"
        return lines.joinToString("\r\n", postfix = "\r\n") { fold(it) }
    }

    /** The address after "mailto:" in an ATTENDEE or ORGANIZER line, or "" when it has none. */
    fun getAttendeeEmail(line: String): String {
        // lastIndexOf takes the last "mailto:", so earlier text in a parameter is passed over. For
        // example, "ATTENDEE;CN=A:MAILTO:x" gives "x".
        val i = line.lastIndexOf("mailto:", ignoreCase = true)
        return if (i < 0) "" else line.substring(i + "mailto:".length).trim()
    }

    private fun parse(inputStream: InputStream, accountId: Int): List<Event> {
        // A ParserException gives an empty list, which is how importStringReturnEvents returns
        // null. Other exceptions from build, such as IOException, go on to the caller.
        val calendar = try {
            CalendarBuilder().build(inputStream)
        } catch (e: ParserException) {
            Log.e(TAG, "not iCalendar: " + e.message)
            return emptyList()
        }
        // The calendar-level METHOD is copied into every event in the calendar. When it is absent,
        // the method is "".
        val method = calendar.getProperty<Property>(Property.METHOD)?.value ?: ""
        // the account's address, as the events saved on this device carry it (EventActivity compares it on save)
        val source = AccountManager.getInstance(context).allAccounts.firstOrNull { it.id == accountId }?.email ?: ""
        // An accountId that matches no account gives an empty source.
        return calendar.getComponents<VEvent>(Component.VEVENT).map { toEvent(it, method, accountId).apply { this.source = source } }
    }

    private fun toEvent(vEvent: VEvent, method: String, accountId: Int): Event {
        val dtStart = vEvent.startDate
        // A DTSTART holding a DATE rather than an ical4j DateTime marks the event all-day. Without
        // a DTSTART the event is timed and starts at 0.
        val allDay = dtStart != null && dtStart.date !is DateTime
        val startTS = dtStart?.let { seconds(it.date, it.value) } ?: 0L
        val endTS = vEvent.endDate?.let { seconds(it.date, it.value) } ?: startTS
        // A TZID that Joda does not list is stored as "", so Event.timeZoneString falls back to
        // the device zone.
        val tzId = dtStart?.getParameter<Parameter>(Parameter.TZID)?.value ?: ""
        // eventType and calDAVCalendarId both take the account id, as EventType's id is the
        // account id. Each ATTENDEE property is kept as its own trimmed content line.
        val event = Event(
            null, startTS, endTS,
            title = vEvent.summary?.value ?: "",
            location = vEvent.location?.value ?: "",
            description = vEvent.description?.value ?: "",
            importId = vEvent.uid?.value ?: "",
            timeZone = if (DateTimeZone.getAvailableIDs().contains(tzId)) tzId else "",
            flags = if (allDay) FLAG_ALL_DAY else 0,
            eventType = accountId.toLong(),
            lastUpdated = vEvent.lastModified?.dateTime?.time ?: 0L,
            availability = if (vEvent.transparency?.value == "TRANSPARENT") 1 else 0,
            calDAVCalendarId = accountId,
            method = method,
            attendees = vEvent.getProperties<Property>(Property.ATTENDEE).joinToString("\r\n") { it.toString().trim() },
            organizer = vEvent.organizer?.toString()?.trim() ?: ""
        )
        // Only the first RRULE is read. Without one, the interval, rule and limit stay at 0, so
        // the event does not repeat.
        vEvent.getProperty<RRule>(Property.RRULE)?.recur?.let { readRecur(it, event) }
        for (exDate in vEvent.getProperties<ExDate>(Property.EXDATE)) {
            // Each date of each EXDATE becomes a start timestamp. DATE values go to device-zone
            // midnight, as DTSTART does, so they match all-day starts.
            exDate.dates.forEach { event.repetitionExceptions.add(seconds(it, it.toString())) }
        }
        // Only the first VALARM is read, since an Event holds one reminder.
        vEvent.alarms.firstOrNull()?.let { readAlarm(it, event) }
        return event
    }

    /**
     * Maps a Recur onto the Event's seconds-based encoding. For example,
     * FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE gives repeatInterval 2*604800 = 1209600 and repeatRule
     * bit 0 | bit 2 = 5. A frequency other than daily, weekly, monthly or yearly returns early,
     * leaving both the interval and the limit at 0.
     */
    private fun readRecur(recur: Recur, event: Event) {
        // An interval below 1 counts as 1.
        val interval = if (recur.interval < 1) 1 else recur.interval
        val start = Formatter.getDateTimeFromTS(event.startTS)
        val days = recur.dayList
        when (recur.frequency) {
            Recur.Frequency.DAILY -> event.repeatInterval = interval * DAY
            Recur.Frequency.WEEKLY -> {
                event.repeatInterval = interval * WEEK
                // With no BYDAY, the weekday of the start sets one bit: Joda's Monday (1) gives
                // bit 0, MONDAY_BIT, and Sunday (7) gives bit 6, SUNDAY_BIT.
                event.repeatRule = if (days.isEmpty()) 1 shl (start.dayOfWeek - 1)
                else days.fold(0) { bits, d -> bits or (1 shl WEEKDAYS.indexOf(d.day.name)) }
            }
            Recur.Frequency.MONTHLY, Recur.Frequency.YEARLY -> {
                event.repeatInterval = interval * if (recur.frequency == Recur.Frequency.MONTHLY) MONTH else YEAR
                // The checks run in order: BYMONTHDAY=-1 comes first, then a first BYDAY with
                // offset -1 (the last such weekday), then any other BYDAY, read as the nth weekday
                // of the start. Other BYMONTHDAY and BYMONTH values are not read.
                event.repeatRule = when {
                    recur.monthDayList.contains(-1) -> REPEAT_LAST_DAY
                    days.isNotEmpty() && days[0].offset == -1 -> REPEAT_ORDER_WEEKDAY_USE_LAST
                    days.isNotEmpty() -> REPEAT_ORDER_WEEKDAY
                    else -> REPEAT_SAME_DAY
                }
            }
            else -> return
        }
        // UNTIL is checked first and becomes a positive end timestamp. COUNT becomes a negative
        // number, so COUNT=5 gives -5. With neither, 0 means forever.
        event.repeatLimit = when {
            recur.until != null -> seconds(recur.until, recur.until.toString())
            recur.count > 0 -> -recur.count.toLong()
            else -> 0L
        }
    }

    /**
     * A trigger of -PT15M is a Duration of -15 minutes, which the negation turns into 15. A Period
     * of -P1D gives 1*24*60 = 1440, counting only its days. A trigger with no duration leaves the
     * reminder unchanged.
     */
    private fun readAlarm(alarm: VAlarm, event: Event) {
        val minutes = when (val amount = alarm.trigger?.duration) {
            is java.time.Duration -> -amount.toMinutes()
            is java.time.Period -> -amount.days * 24L * 60L
            else -> return
        }
        event.reminderMinutes = minutes.toInt()
        event.reminderType = if (alarm.action?.value == "EMAIL") 1 else 0
    }

    /**
     * Returns null when the event does not repeat. The interval is tested as yearly first, then
     * monthly, then weekly, else daily, and the multiple becomes INTERVAL. For example, 2*WEEK =
     * 1209600 gives FREQ=WEEKLY;INTERVAL=2.
     */
    private fun rrule(event: Event): String? {
        val interval = event.repeatInterval
        if (interval <= 0) return null
        val start = Formatter.getDateTimeFromTS(event.startTS)
        val day = WEEKDAYS[start.dayOfWeek - 1]
        // The order is the week of the month the start falls in: day 15 gives (15-1)/7+1 = 3, so
        // BYDAY=3TU for a Tuesday. USE_LAST writes -1, the last such weekday, instead.
        val order = if (event.repeatRule == REPEAT_ORDER_WEEKDAY_USE_LAST) -1 else (start.dayOfMonth - 1) / 7 + 1
        val parts = ArrayList<String>()
        val count = when {
            interval.isXYearlyRepetition() -> {
                parts += "FREQ=YEARLY"
                // The weekday rule also needs BYMONTH, or the nth weekday would recur in every
                // month. The same-day rule adds nothing, as DTSTART gives the date.
                if (event.repeatRule == REPEAT_ORDER_WEEKDAY || event.repeatRule == REPEAT_ORDER_WEEKDAY_USE_LAST) {
                    parts += "BYMONTH=${start.monthOfYear}"
                    parts += "BYDAY=$order$day"
                }
                interval / YEAR
            }
            interval.isXMonthlyRepetition() -> {
                parts += "FREQ=MONTHLY"
                when (event.repeatRule) {
                    // REPEAT_SAME_DAY adds nothing, because DTSTART's day of the month carries the
                    // rule.
                    REPEAT_LAST_DAY -> parts += "BYMONTHDAY=-1"
                    REPEAT_ORDER_WEEKDAY, REPEAT_ORDER_WEEKDAY_USE_LAST -> parts += "BYDAY=$order$day"
                }
                interval / MONTH
            }
            interval.isXWeeklyRepetition() -> {
                parts += "FREQ=WEEKLY"
                // Bit i of repeatRule maps to WEEKDAYS[i], so rule 5 (bits 0 and 2) gives
                // BYDAY=MO,WE. A rule of 0 writes no BYDAY.
                val byDay = WEEKDAYS.indices.filter { event.repeatRule and (1 shl it) != 0 }.joinToString(",") { WEEKDAYS[it] }
                if (byDay.isNotEmpty()) parts += "BYDAY=$byDay"
                interval / WEEK
            }
            else -> {
                parts += "FREQ=DAILY"
                // An interval below a day, such as 3600, still gives FREQ=DAILY, with a count of 1
                // and so no INTERVAL.
                maxOf(1, interval / DAY)
            }
        }
        // INTERVAL=1 is the default, so it is left out.
        if (count > 1) parts += "INTERVAL=$count"
        // repeatLimit keeps the sign code that readRecur writes. A positive end goes out as UNTIL,
        // in the same value type as DTSTART. A negative count goes out as COUNT: -5 gives COUNT=5.
        if (event.repeatLimit > 0) parts += "UNTIL=${if (event.flags and FLAG_ALL_DAY != 0) Formatter.getDayCodeFromTS(event.repeatLimit) else utc(event.repeatLimit)}"
        if (event.repeatLimit < 0) parts += "COUNT=${-event.repeatLimit}"
        return parts.joinToString(";")
    }

    /** A DATE-TIME's instant; a DATE (yyyyMMdd) is midnight of that day in the device zone. */
    private fun seconds(date: java.util.Date, value: String): Long =
        if (date is DateTime) date.time / 1000L
        else DAY_CODE.parseLocalDate(value.take(8)).toDateTimeAtStartOfDay(DateTimeZone.getDefault()).millis / 1000L

    /**
     * Turns ts in seconds into UTC DATE-TIME text. The formatter has UTC fixed, so the device zone
     * plays no part.
     */
    private fun utc(ts: Long) = UTC_FORMAT.print(ts * 1000L)

    /**
     * Backslashes are escaped first, or the backslashes added for ';' and ',' would be doubled.
     * CRLF is replaced before a lone LF, so it becomes one \n and not two.
     */
    private fun escape(text: String) = text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
        .replace("\r\n", "\\n").replace("\n", "\\n")

    /** Folds a content line into pieces of at most 75 octets, each continuation starting with a space. */
    private fun fold(line: String): String {
        val out = StringBuilder()
        var octets = 0
        var i = 0
        while (i < line.length) {
            val cp = line.codePointAt(i)
            // Sizes are counted in UTF-8 bytes per code point, so a multibyte character, such as a
            // 3-byte CJK one, is never split by a break.
            val size = String(Character.toChars(cp)).toByteArray(Charsets.UTF_8).size
            // The break goes before the code point that would pass 75 octets. The leading space
            // counts as 1, so later pieces hold at most 74 octets of text.
            if (octets + size > 75) {
                out.append("\r\n ")
                octets = 1
            }
            out.appendCodePoint(cp)
            octets += size
            // Stepping by code point keeps surrogate pairs together.
            i += Character.charCount(cp)
        }
        return out.toString()
    }

    companion object {
        private const val TAG = "IcsImporter"
        /**
         * Index 0 to 6 matches both the weekday bit positions and Joda's dayOfWeek minus 1.
         */
        private val WEEKDAYS = listOf("MO", "TU", "WE", "TH", "FR", "SA", "SU")
        private val DAY_CODE = DateTimeFormat.forPattern("yyyyMMdd")
        private val UTC_FORMAT = DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss'Z'").withZoneUTC()
    }
}
