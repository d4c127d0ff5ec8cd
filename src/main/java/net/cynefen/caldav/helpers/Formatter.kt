/*
 * Converts the events' epoch seconds to and from Joda DateTimes in the device's default zone, and
 * formats them as text. getTime follows the 24-hour setting in Config.
 */
package net.cynefen.caldav.helpers

import android.content.Context
import net.cynefen.caldav.utils.config
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** Epoch seconds to and from Joda times in the device zone, and their texts. */
object Formatter {
    const val DAYCODE_PATTERN = "yyyyMMdd"

    fun seconds(dateTime: DateTime) = dateTime.millis / 1000L

    /**
     * The seconds are multiplied by 1000 for Joda. The default zone is read on every call, so a
     * change of device zone applies at once.
     */
    fun getDateTimeFromTS(ts: Long) = DateTime(ts * 1000L, DateTimeZone.getDefault())

    fun getDate(context: Context, dateTime: DateTime): String = dateTime.toString("EEE, d MMM yyyy")

    fun getFullDate(context: Context, dateTime: DateTime): String = dateTime.toString("d MMMM yyyy")

    fun getTime(context: Context, dateTime: DateTime): String =
        dateTime.toString(if (context.config.use24HourFormat) "HH:mm" else "h:mm a")

    /**
     * The day is taken in the device zone, so the same ts can give a different code on a device in
     * another zone.
     */
    fun getDayCodeFromTS(ts: Long): String = getDateTimeFromTS(ts).toString(DAYCODE_PATTERN)

    fun getTodayCode(): String = DateTime().toString(DAYCODE_PATTERN)
}
