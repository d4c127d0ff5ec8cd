package net.cynefen.caldav.helpers

import android.content.Context
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.utils.eventsDB
import net.cynefen.caldav.utils.getCalDAVHelper
import java.util.UUID

/** Writes events to the local store and hands each change on to the CalDAV server. */
class EventsHelper(private val context: Context) {
    private val eventsDB = context.eventsDB

    fun insertEvent(event: Event, addToCalDAV: Boolean, isSend: Boolean, callback: ((id: Long) -> Unit)? = null) {
        // an occurrence split off a stored series is an event of its own, under a UID of its own
        if (eventsDB.getEventWithImportId(event.importId) != null) {
            event.importId = UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis()
        }
        event.id = eventsDB.insertOrUpdate(event)
        if (addToCalDAV) {
            getCalDAVHelper(context).insertCalDAVEvent(event, isSend)
        }
        callback?.invoke(event.id!!)
    }

    fun updateEvent(event: Event, updateAtCalDAV: Boolean, callback: (() -> Unit)? = null) {
        event.id = eventsDB.insertOrUpdate(event)
        if (updateAtCalDAV) {
            getCalDAVHelper(context).updateCalDAVEvent(event)
        }
        callback?.invoke()
    }

    fun deleteEvent(id: Long, deleteFromCalDAV: Boolean) {
        val event = eventsDB.getEventWithId(id) ?: return
        eventsDB.deleteEventWithId(id)
        if (deleteFromCalDAV) {
            getCalDAVHelper(context).deleteCalDAVEvent(event)
        }
    }

    /** Ends the series just before the occurrence at occurrenceTS. */
    fun addEventRepeatLimit(eventId: Long, occurrenceTS: Long) {
        val event = eventsDB.getEventWithId(eventId) ?: return
        event.repeatLimit = occurrenceTS - 1
        updateEvent(event, true)
    }

    /** Takes the occurrence starting at occurrenceTS out of the series. */
    fun addEventRepetitionException(eventId: Long, occurrenceTS: Long, addToCalDAV: Boolean) {
        val event = eventsDB.getEventWithId(eventId) ?: return
        event.repetitionExceptions.add(occurrenceTS)
        updateEvent(event, addToCalDAV)
    }
}
