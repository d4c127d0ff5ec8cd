package net.cynefen.caldav.utils

import android.content.Context
import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.caldav.helpers.EventsHelper

val Context.eventsHelper: EventsHelper get() = EventsHelper(this)

@JvmName("eventsHelperOf")
fun Context.getEventsHelper() = eventsHelper

fun getCalDAVHelper(context: Context) = CalDAVHelper(context)

/** Fetches the account's calendar again from the server; it holds one calendar per account. */
fun Context.refreshCalDAVCalendars(ids: String, showToasts: Boolean) {
    getCalDAVHelper(this).refreshCalendars()
}
