package net.cynefen.caldav.ui.fragment

import android.os.Bundle
import net.cynefen.caldav.utils.config
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

/** The week view: seven days a page, from the first day of the week of "week_start_date_time". */
class WeekFragmentsHolder : DayWeekFragmentsHolder() {
    override val visibleDays = 7

    override fun firstDay(arguments: Bundle): DateTime {
        val day = super.firstDay(arguments)
        // Joda numbers Monday 1 to Sunday 7
        return if (requireContext().config.isSundayFirst) day.minusDays(day.dayOfWeek % 7) else day.withDayOfWeek(DateTimeConstants.MONDAY)
    }
}
