package net.cynefen.caldav.ui.activity

import java.util.Comparator

import net.cynefen.caldav.entity.Reminder

/**
 * Sorts reminders by minutes, ascending. A non-Reminder element throws ClassCastException.
 */
class ReminderMinutesComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        val r1 = o as Reminder
        val r2 = o1 as Reminder
        return compareValues(r1.minutes, r2.minutes)
    }
}
