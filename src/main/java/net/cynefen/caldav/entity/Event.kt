package net.cynefen.caldav.entity

import org.joda.time.DateTimeZone
import java.io.Serializable

/**
 * One calendar event. Times are epoch seconds; repeatInterval is in seconds (see helpers/Constants),
 * repeatLimit is 0 for forever, an end timestamp when positive and an occurrence count when negative.
 * attendees holds the ATTENDEE content lines joined by CRLF and organizer the ORGANIZER line.
 */
data class Event(
    var id: Long?,
    var startTS: Long = 0L,
    var endTS: Long = 0L,
    var title: String = "",
    var location: String = "",
    var description: String = "",
    var reminderMinutes: Int = -1,
    var reminderType: Int = 0,
    var repeatInterval: Int = 0,
    var repeatRule: Int = 0,
    var repeatLimit: Long = 0L,
    /** start timestamps of the occurrences taken out of the series */
    var repetitionExceptions: ArrayList<Long> = ArrayList(),
    var importId: String = "",
    var timeZone: String = "",
    /** bit 1: all-day */
    var flags: Int = 0,
    var eventType: Long = 1L,
    var parentId: Long = 0L,
    var lastUpdated: Long = 0L,
    var source: String = "",
    /** 0 busy, 1 free */
    var availability: Int = 0,
    var calDAVCalendarId: Int = 0,
    var calDAVEventId: Long = 0L,
    var method: String = "",
    var attendees: String = "",
    var organizer: String = ""
) : Serializable {

    /** The event's zone id, or the device zone when none (or an unknown one) is stored. */
    val timeZoneString: String
        get() = if (timeZone.isNotEmpty() && DateTimeZone.getAvailableIDs().contains(timeZone)) timeZone
        else DateTimeZone.getDefault().id
}
