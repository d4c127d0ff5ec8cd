/*
 * Builds one page of the day and week views by hand. layoutDays rebuilds every view from events,
 * colors and the row scale each time it runs. updateCalendar loads the shown range on a background
 * thread, then swaps those fields on the UI thread. setListener has to come before onCreateView
 * for the page to take the holder's day count and scroll position. Scrolls and pinches on the page
 * go out through the listener so the pages next to it follow, and scrolls set by the holder come
 * in through updateScrollY.
 */
package net.cynefen.caldav.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.simplemobiletools.commons.extensions.getContrastColor
import com.simplemobiletools.commons.helpers.ensureBackgroundThread
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.helpers.FLAG_ALL_DAY
import net.cynefen.caldav.helpers.Formatter
import net.cynefen.caldav.interfaces.WeekFragmentListener
import net.cynefen.caldav.utils.config
import net.cynefen.caldav.utils.eventTypesDB
import net.cynefen.caldav.utils.eventsDB
import net.cynefen.caldav.utils.openEventActivity
import net.cynefen.lcaldav.R
import org.joda.time.DateTime
import org.joda.time.LocalTime

/**
 * One page of the day and week views: the days from "week_start_timestamp" (seconds) side by side,
 * all-day events under the day names and the other events placed on a 24-hour grid. Events that
 * overlap share the day's width. A tap on an hour starts a new event there, a tap on an event opens it.
 */
class DayWeekFragment : Fragment() {
    private var listener: WeekFragmentListener? = null
    /**
     * This is the page's first day, in epoch seconds.
     */
    private var weekStartTS = 0L
    private var visibleDays = 7
    private var printMode = false
    /**
     * This is true only while updateScrollY scrolls, so a scroll set by the holder is not sent
     * back to it.
     */
    private var ignoreScroll = false
    /**
     * This list is replaced whole on the UI thread after each load, and layoutDays only reads it.
     */
    private var events = listOf<Event>()
    /**
     * Maps an eventType id to its colour. An event whose type is missing falls back to the primary
     * colour.
     */
    private var colors = mapOf<Long, Int>()
    private lateinit var scrollView: ScrollView
    private lateinit var dayLabels: LinearLayout
    private lateinit var hours: LinearLayout
    private lateinit var columns: LinearLayout

    fun setListener(listener: WeekFragmentListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        weekStartTS = requireArguments().getLong("week_start_timestamp")
        // When no listener is set yet, the page keeps 7 days.
        visibleDays = listener?.getVisibleDaysCount() ?: visibleDays
        val view = inflater.inflate(R.layout.fragment_day_week, container, false)
        scrollView = view.findViewById(R.id.week_scroll)
        dayLabels = view.findViewById(R.id.week_day_labels)
        hours = view.findViewById(R.id.week_hours)
        columns = view.findViewById(R.id.week_columns)

        // two fingers change the hour row height
        val scaleDetector = ScaleGestureDetector(requireContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val config = requireContext().config
                // Each scale step multiplies the stored scale and is held within 0.5 to 3, so the
                // rows stay between 30 and 180 dp. The value is written to Config so the other
                // pages read the same scale.
                config.weekRowScale = (config.weekRowScale * detector.scaleFactor).coerceIn(0.5f, 3f)
                layoutDays()
                listener?.updateRowHeight()
                return true
            }
        })
        // The detector sees every touch. Returning true for two or more fingers keeps the
        // ScrollView from scrolling during a pinch, while one finger scrolls as usual.
        scrollView.setOnTouchListener { _, event ->
            scaleDetector.onTouchEvent(event)
            event.pointerCount > 1
        }
        scrollView.setOnScrollChangeListener { _, _, y, _, _ ->
            if (!ignoreScroll) listener?.scrollTo(y)
        }
        layoutDays()
        // This is posted so it runs after the first layout, when the ScrollView has content to
        // scroll.
        scrollView.post { updateScrollY(listener?.getCurrScrollY() ?: 0) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Events reload on each resume, so a change made in the event screen shows on return.
        updateCalendar()
    }

    fun updateScrollY(y: Int) {
        // The holder may call this for a page whose view was never made or is destroyed, where the
        // lateinit fields would not be set.
        if (view == null) return
        ignoreScroll = true
        scrollView.scrollTo(0, y)
        ignoreScroll = false
    }

    /** Loads the events of the shown days again and lays them out. */
    fun updateCalendar() {
        // A fragment that is not attached has no context, so nothing is loaded.
        val context = context ?: return
        val from = weekStartTS
        // The range ends visibleDays days later in the device zone, so a page of 7 days loads one
        // week. plusDays keeps the local time across a clock change.
        val to = Formatter.seconds(Formatter.getDateTimeFromTS(weekStartTS).plusDays(visibleDays))
        ensureBackgroundThread {
            val loaded = context.eventsDB.getEventsFromTo(from, to)
            // Every stored type is expected to have an id.
            val typeColors = context.eventTypesDB.eventTypes.associate { it.id!! to it.color }
            // When the activity is gone by the time the load ends, the result is dropped.
            activity?.runOnUiThread {
                events = loaded
                colors = typeColors
                // The load can finish after the view is destroyed, so layoutDays runs only while a
                // view exists.
                if (view != null) layoutDays()
            }
        }
    }

    /** The row height was changed on another page. */
    fun updateNotVisibleViewScaleLevel() {
        if (view != null) layoutDays()
    }

    fun updateWeekStartTimestamp(weekStartTimestamp: Long) {
        weekStartTS = weekStartTimestamp
        updateCalendar()
    }

    fun updateVisibleDaysCount(count: Int) {
        visibleDays = count
        updateCalendar()
    }

    /** Print mode draws the events black on white instead of in their calendar's colour. */
    fun togglePrintMode() {
        printMode = !printMode
        if (view != null) layoutDays()
    }

    private fun layoutDays() {
        val context = requireContext()
        // Each hour row is 60 dp times the pinch scale, and every vertical position below is in
        // these pixels.
        val rowHeight = (60 * resources.displayMetrics.density * context.config.weekRowScale).toInt()
        val hourPattern = if (context.config.use24HourFormat) "HH:mm" else "h a"
        val firstDay = Formatter.getDateTimeFromTS(weekStartTS)
        hours.removeAllViews()
        for (hour in 0 until 24) {
            // a time of day alone, as the hour a clock change skips has no moment on that day
            hours.addView(label(LocalTime(hour, 0).toString(hourPattern), Color.GRAY),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight))
        }
        dayLabels.removeAllViews()
        columns.removeAllViews()
        for (i in 0 until visibleDays) {
            // Each day starts at its own local midnight. When a clock change skips midnight,
            // withTimeAtStartOfDay takes the first valid time of the day.
            val dayStart = firstDay.plusDays(i).withTimeAtStartOfDay()
            val dayStartTS = Formatter.seconds(dayStart)
            val dayEndTS = Formatter.seconds(dayStart.plusDays(1))
            // An event is kept when it starts before the day ends and either ends after the day
            // starts or starts within it. The second test keeps a zero-length event at the day's
            // start. An event spanning three days shows on each of them.
            val dayEvents = events.filter { it.startTS < dayEndTS && (it.endTS > dayStartTS || it.startTS >= dayStartTS) }

            val header = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            header.addView(label(dayStart.toString("EEE d"), context.config.textColor))
            // All-day events go into the header, one row each, and not onto the grid.
            dayEvents.filter { it.flags and FLAG_ALL_DAY != 0 }.forEach { header.addView(eventView(it)) }
            // Zero width with weight 1 gives each day an equal share, and the columns do the same,
            // so each header sits over its column.
            dayLabels.addView(header, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            val column = FrameLayout(context)
            val cells = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            for (hour in 0 until 24) {
                val cell = View(context)
                // toDate() moves an hour the clock change skips on to the first time after it
                cell.setOnClickListener { context.openEventActivity(Formatter.seconds(DateTime(dayStart.toLocalDate().toLocalDateTime(LocalTime(hour, 0)).toDate())), null) }
                cells.addView(cell, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight))
            }
            column.addView(cells)
            // The lanes are added after the cells, so events draw over them. A tap that misses an
            // event falls through the lane layouts to the hour cell below.
            column.addView(lanes(dayEvents.filter { it.flags and FLAG_ALL_DAY == 0 }, dayStartTS, dayEndTS, rowHeight))
            // A column is 24 rows high, the same as the hour labels.
            columns.addView(column, LinearLayout.LayoutParams(0, 24 * rowHeight, 1f))
        }
    }

    /** Puts each event into the first lane that is free at its start; the lanes share the width. */
    private fun lanes(dayEvents: List<Event>, dayStartTS: Long, dayEndTS: Long, rowHeight: Int): LinearLayout {
        // laneEnds[i] holds the end of the last event placed in lane i.
        val laneEnds = ArrayList<Long>()
        val laneViews = ArrayList<FrameLayout>()
        for (event in dayEvents) {
            // Events are placed in list order. For example, with A 9–10, B 9:30–11 and C 10–11, A
            // takes lane 0, B opens lane 1 and C reuses lane 0, since A ended at 10.
            var lane = laneEnds.indexOfFirst { it <= event.startTS }
            if (lane == -1) {
                lane = laneEnds.size
                laneEnds.add(0L)
                laneViews.add(FrameLayout(requireContext()))
            }
            // A zero-length event still holds its lane for one second, so a second zero-length
            // event at the same time opens a new lane.
            laneEnds[lane] = maxOf(event.endTS, event.startTS + 1)
            // These are pixel offsets from the day's start: 09:30 with 60 px rows gives
            // 34200*60/3600 = 570. Clamping to the day cuts off the parts of events that start
            // before it or end after it.
            val top = (maxOf(event.startTS, dayStartTS) - dayStartTS) * rowHeight / 3600
            val bottom = (minOf(event.endTS, dayEndTS) - dayStartTS) * rowHeight / 3600
            // A short event gets at least a quarter row, so its title still has room and can be
            // tapped.
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxOf(bottom - top, rowHeight / 4L).toInt())
            params.topMargin = top.toInt()
            laneViews[lane].addView(eventView(event), params)
        }
        return LinearLayout(requireContext()).apply {
            // Every lane gets an equal share of the day's width, so with three lanes each event is
            // a third wide, even one that overlaps nothing.
            laneViews.forEach { addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)) }
        }
    }

    private fun eventView(event: Event): TextView {
        // The colour comes from the event's type, and without one from Config's primary colour.
        val color = colors[event.eventType] ?: requireContext().config.primaryColor
        // Print mode ignores the colours. Otherwise the text colour is picked to contrast with the
        // background.
        val view = label(event.title, if (printMode) Color.BLACK else color.getContrastColor())
        view.gravity = Gravity.TOP or Gravity.START
        view.setBackgroundColor(if (printMode) Color.WHITE else color)
        // The event is opened by its id, with its stored start.
        view.setOnClickListener { requireContext().openEventActivity(event.startTS, event.id) }
        return view
    }

    private fun label(text: String, color: Int) = TextView(requireContext()).apply {
        this.text = text
        textSize = 12f
        setTextColor(color)
        setPadding(4, 2, 4, 2)
    }

}
