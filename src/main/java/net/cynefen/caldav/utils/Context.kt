/*
 * Context and Int extensions for the calendar: settings and database access objects, built fresh
 * on each read; sorting a repeat interval in seconds into a unit and turning it into text; a
 * dialog for picking an interval; and opening the event screen. getRepetitionText and the picker
 * dialog share the interval checks, so they label intervals the same way.
 */
package net.cynefen.caldav.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.simplemobiletools.commons.dialogs.RadioGroupDialog
import com.simplemobiletools.commons.models.RadioItem
import net.cynefen.caldav.database.EventTypesDao
import net.cynefen.caldav.database.EventsDao
import net.cynefen.caldav.database.EventsDatabase
import net.cynefen.caldav.helpers.Config
import net.cynefen.caldav.helpers.DAY
import net.cynefen.caldav.helpers.MONTH
import net.cynefen.caldav.helpers.WEEK
import net.cynefen.caldav.helpers.YEAR
import net.cynefen.caldav.ui.activity.EventActivity
import net.cynefen.lcaldav.R

/**
 * Each read builds a new Config over the application context, so holding this Context does not
 * keep an activity alive.
 */
val Context.config: Config get() = Config(applicationContext)

/**
 * Each read wraps EventsDatabase.getInstance(this) in a new DAO.
 */
val Context.eventsDB: EventsDao get() = EventsDao(EventsDatabase.getInstance(this))

val Context.eventTypesDB: EventTypesDao get() = EventTypesDao(EventsDatabase.getInstance(this))

@JvmName("eventTypesDBOf")
fun Context.getEventTypesDB() = eventTypesDB

/**
 * Zero means no repetition, so it is kept out of every "every N" case.
 */
fun Int.isXWeeklyRepetition() = this != 0 && this % WEEK == 0

fun Int.isXMonthlyRepetition() = this != 0 && this % MONTH == 0

fun Int.isXYearlyRepetition() = this != 0 && this % YEAR == 0

/** The text of a repeat interval in seconds: none, daily/weekly/monthly/yearly or "every N …". */
fun Context.getRepetitionText(seconds: Int): String = when {
    seconds == 0 -> getString(R.string.no_repetition)
    seconds == DAY -> getString(R.string.daily)
    seconds == WEEK -> getString(R.string.weekly)
    seconds == MONTH -> getString(R.string.monthly)
    seconds == YEAR -> getString(R.string.yearly)
    // The first match wins: yearly, then monthly, then weekly. So 2 * WEEK reads "every 2 weeks"
    // unless it is also a multiple of YEAR or MONTH. The days case divides by DAY and drops any
    // remainder.
    seconds.isXYearlyRepetition() -> resources.getQuantityString(R.plurals.every_x_years, seconds / YEAR, seconds / YEAR)
    seconds.isXMonthlyRepetition() -> resources.getQuantityString(R.plurals.every_x_months, seconds / MONTH, seconds / MONTH)
    seconds.isXWeeklyRepetition() -> resources.getQuantityString(R.plurals.every_x_weeks, seconds / WEEK, seconds / WEEK)
    else -> resources.getQuantityString(R.plurals.every_x_days, seconds / DAY, seconds / DAY)
}

fun Activity.showEventRepeatIntervalDialog(curSeconds: Int, callback: (minutes: Int) -> Unit) {
    val intervals = arrayListOf(0, DAY, WEEK, MONTH, YEAR)
    // A custom interval is added so the list can still show it checked.
    if (curSeconds !in intervals) intervals.add(curSeconds)
    val items = ArrayList(intervals.map { RadioItem(it, getRepetitionText(it)) })
    // The item id is the interval in seconds.
    RadioGroupDialog(this, items, curSeconds) { callback(it as Int) }
}

/** Opens the event (with the shown occurrence) or, without an id, a new one-hour event at startTS. */
fun Context.openEventActivity(startTS: Long, eventId: Long?) {
    val intent = Intent(this, EventActivity::class.java)
    // An existing event also gets the timestamp of the tapped occurrence. A new one gets its start
    // time and a flag for the one-hour length.
    if (eventId != null) {
        intent.putExtra("event_id", eventId)
        intent.putExtra("event_occurrence_ts", startTS)
    } else {
        intent.putExtra("new_event_start_ts", startTS)
        intent.putExtra("new_event_set_hour_duration", true)
    }
    startActivity(intent)
}
