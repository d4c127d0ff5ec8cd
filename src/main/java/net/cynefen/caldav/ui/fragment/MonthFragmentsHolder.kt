/*
 * Draws a month grid by hand from nested LinearLayouts. showMonth works out the six-week window
 * around the chosen month and reads that window's events and event-type colours on a background
 * thread. It then hands them to layoutMonth on the UI thread, which rebuilds the weekday header
 * and all 42 day cells from scratch. The month field is the state the steps share: the arrows and
 * onResume set it through showMonth, and the UI step draws only while month still equals the month
 * that was requested.
 */
package net.cynefen.caldav.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.simplemobiletools.commons.extensions.getContrastColor
import com.simplemobiletools.commons.helpers.ensureBackgroundThread
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.helpers.Formatter
import net.cynefen.caldav.utils.config
import net.cynefen.caldav.utils.eventTypesDB
import net.cynefen.caldav.utils.eventsDB
import net.cynefen.caldav.utils.openEventActivity
import net.cynefen.lcaldav.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * The month view, opened on the month of "day_code" (yyyyMMdd): six weeks of seven days, each day
 * with the titles of its first events (a tap opens one) and the count of the rest. The arrows move
 * by a month.
 */
class MonthFragmentsHolder : Fragment() {
    /**
     * First day of the shown month at local midnight; set in onCreateView and replaced by every
     * showMonth call.
     */
    private lateinit var month: DateTime
    private lateinit var title: TextView
    private lateinit var weekDays: LinearLayout
    private lateinit var grid: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_month_holder, container, false)
        // The code is read in the device zone and moved to the 1st at 00:00, so a code for the
        // 17th opens the whole month that holds it.
        month = DateTimeFormat.forPattern(Formatter.DAYCODE_PATTERN).withZone(DateTimeZone.getDefault())
            .parseDateTime(requireArguments().getString("day_code")).withDayOfMonth(1).withTimeAtStartOfDay()
        title = view.findViewById(R.id.month_title)
        weekDays = view.findViewById(R.id.month_week_days)
        grid = view.findViewById(R.id.month_grid)
        // Both arrows step from the month now shown, not from the argument, so repeated taps keep
        // moving.
        view.findViewById<View>(R.id.month_previous).setOnClickListener { showMonth(month.minusMonths(1)) }
        view.findViewById<View>(R.id.month_next).setOnClickListener { showMonth(month.plusMonths(1)) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The events are read again on every resume, so the grid reflects what the database holds
        // when the screen comes back.
        showMonth(month)
    }

    private fun showMonth(first: DateTime) {
        month = first
        val context = requireContext()
        // the grid starts on the first day of the week that holds the 1st (Joda: Monday 1 to Sunday 7)
        val gridStart = if (context.config.isSundayFirst) first.minusDays(first.dayOfWeek % 7) else first.minusDays(first.dayOfWeek - 1)
        // With Monday first, a 1st on a Wednesday (3) goes back 2 days to Monday; with Sunday
        // first it goes back 3 days (3 % 7) to Sunday, and a 1st on a Sunday (7 % 7 = 0) stays
        // put.
        val from = Formatter.seconds(gridStart)
        // 42 days is the six rows of seven that layoutMonth draws.
        val to = Formatter.seconds(gridStart.plusDays(42))
        ensureBackgroundThread {
            val events = context.eventsDB.getEventsFromTo(from, to)
            // Keyed by type id so layoutMonth can colour each event by its eventType.
            val colors = context.eventTypesDB.eventTypes.associate { it.id!! to it.color }
            activity?.runOnUiThread {
                // The view may be gone by now, and a quick second arrow tap changes month, so an
                // answer for a month already left is dropped.
                if (view != null && month == first) layoutMonth(gridStart, events, colors)
            }
        }
    }

    private fun layoutMonth(gridStart: DateTime, events: List<Event>, colors: Map<Long, Int>) {
        val context = requireContext()
        // The title follows month, not gridStart, because the grid usually opens in the month
        // before.
        title.text = month.toString("MMMM yyyy")
        weekDays.removeAllViews()
        // Weekday names come from the first seven grid days, so the header follows the Sunday or
        // Monday start by itself.
        for (i in 0 until 7) {
            weekDays.addView(label(gridStart.plusDays(i).toString("EEE"), Color.GRAY), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        grid.removeAllViews()
        for (week in 0 until 6) {
            val row = LinearLayout(context)
            for (i in 0 until 7) {
                val day = gridStart.plusDays(week * 7 + i)
                val dayStartTS = Formatter.seconds(day)
                val dayEndTS = Formatter.seconds(day.plusDays(1))
                // An event counts for a day if it starts before the day ends and either ends after
                // the day starts or starts inside it. That second test keeps zero-length events,
                // where startTS == endTS == dayStartTS, and an event spanning several days appears
                // in each of them.
                val dayEvents = events.filter { it.startTS < dayEndTS && (it.endTS > dayStartTS || it.startTS >= dayStartTS) }
                val cell = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                // Days outside the month are grey.
                val textColor = if (day.monthOfYear == month.monthOfYear) context.config.textColor else Color.GRAY
                cell.addView(label(day.dayOfMonth.toString(), textColor))
                dayEvents.take(SHOWN_EVENTS).forEach { event ->
                    val color = colors[event.eventType] ?: context.config.primaryColor
                    val view = label(event.title, color.getContrastColor())
                    view.setBackgroundColor(color)
                    view.setSingleLine()
                    // Passing the event's start with its id opens this occurrence.
                    view.setOnClickListener { context.openEventActivity(event.startTS, event.id) }
                    cell.addView(view)
                }
                // A day with 5 events shows 3 titles and "+2".
                if (dayEvents.size > SHOWN_EVENTS) cell.addView(label("+${dayEvents.size - SHOWN_EVENTS}", textColor))
                // Width 0 with weight 1 splits the row into seven equal columns; the rows below
                // split the height into six the same way.
                row.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
            grid.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /**
     * One small coloured text view; used for weekday names, day numbers, event titles and the
     * overflow count.
     */
    private fun label(text: String, color: Int) = TextView(requireContext()).apply {
        this.text = text
        textSize = 12f
        setTextColor(color)
        setPadding(2, 1, 2, 1)
    }

    companion object {
        private const val SHOWN_EVENTS = 3
    }
}
