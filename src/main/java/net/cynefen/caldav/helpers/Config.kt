/*
 * Reads the calendar's colour, duration, reminder and layout settings from a private preferences
 * file of its own. Each getter reads the file on every access and falls back to a default when the
 * key was never written. Only the last reminder minutes and the hour row scale are written back,
 * and both use apply().
 */
package net.cynefen.caldav.helpers

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import net.cynefen.lcaldav.R
import java.util.Calendar

/** The calendar's settings, kept in their own SharedPreferences file. */
class Config(private val context: Context) {
    private val prefs = context.getSharedPreferences("caldav_prefs", Context.MODE_PRIVATE)

    /**
     * Read on each access, so a colour written later shows without a new Config. The default comes
     * from the app's colour resource.
     */
    val primaryColor: Int get() = prefs.getInt("primary_color", context.resources.getColor(R.color.caldav_primary, null))

    val textColor: Int get() = prefs.getInt("text_color", Color.BLACK)

    val backgroundColor: Int get() = prefs.getInt("background_color", Color.WHITE)

    /** minutes */
    val defaultDuration: Int get() = prefs.getInt("default_duration", 60)

    val usePreviousEventReminders: Boolean get() = prefs.getBoolean("use_previous_event_reminders", true)

    /**
     * The default is 10 minutes. The setter uses apply(), so the new value is readable at once and
     * reaches disk later.
     */
    var lastEventReminderMinutes1: Int
        get() = prefs.getInt("last_event_reminder_minutes", 10)
        set(value) = prefs.edit().putInt("last_event_reminder_minutes", value).apply()

    /**
     * When unset, this follows the first day of the week of the device locale.
     */
    val isSundayFirst: Boolean
        get() = prefs.getBoolean("sunday_first", Calendar.getInstance().firstDayOfWeek == Calendar.SUNDAY)

    /**
     * When unset, this follows the device's own 12/24-hour system setting.
     */
    val use24HourFormat: Boolean get() = prefs.getBoolean("use_24_hour_format", DateFormat.is24HourFormat(context))

    /** the height of an hour row in the day and week views, as a multiple of the default */
    var weekRowScale: Float
        get() = prefs.getFloat("week_row_scale", 1f)
        set(value) = prefs.edit().putFloat("week_row_scale", value).apply()
}
