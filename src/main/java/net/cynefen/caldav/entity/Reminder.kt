package net.cynefen.caldav.entity

/** minutes before the start (-1 none); type 0 notification, 1 email */
data class Reminder(val minutes: Int, val type: Int)
