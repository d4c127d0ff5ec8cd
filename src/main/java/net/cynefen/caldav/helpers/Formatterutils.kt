/*
 * Exposes two Formatter functions as static methods, so Java code can call them without going
 * through the object's instance.
 */
package net.cynefen.caldav.helpers

import org.joda.time.DateTime

/** Formatter for the Java callers. */
object Formatterutils {
    @JvmStatic
    fun getTodayCode(): String = Formatter.getTodayCode()

    @JvmStatic
    fun seconds(dateTime: DateTime): Long = Formatter.seconds(dateTime)
}
