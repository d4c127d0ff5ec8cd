package net.cynefen.caldav.entity

/** A calendar collection on the CalDAV server; its path is the base path of ProtocolCalDAV. */
data class CalDAVCalendar(val path: String)
