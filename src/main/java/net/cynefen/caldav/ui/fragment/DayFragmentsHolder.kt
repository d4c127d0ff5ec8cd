package net.cynefen.caldav.ui.fragment

import android.os.Bundle
import net.cynefen.caldav.helpers.Formatter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/** The day view opened on "day_code" (yyyyMMdd): one day a page. */
class DayFragmentsHolder : DayWeekFragmentsHolder() {
    override fun firstDay(arguments: Bundle): DateTime = DateTimeFormat.forPattern(Formatter.DAYCODE_PATTERN)
        .withZone(DateTimeZone.getDefault()).parseDateTime(arguments.getString("day_code")).withTimeAtStartOfDay()
}
