package net.cynefen.caldav.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import net.cynefen.caldav.helpers.Formatter
import net.cynefen.caldav.interfaces.WeekFragmentListener
import net.cynefen.caldav.ui.adapter.MyDayWeekPagerAdapter
import net.cynefen.lcaldav.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The day view of the calendar tab: pages of DayWeekFragment, one day each, around the day of the
 * instant "week_start_date_time" (ISO-8601). Swiping moves by the days a page shows.
 */
open class DayWeekFragmentsHolder : Fragment(), WeekFragmentListener {
    private lateinit var viewPager: ViewPager
    private var adapter: MyDayWeekPagerAdapter? = null
    private val pageStarts = ArrayList<Long>()
    private var currScrollY = 0

    protected open val visibleDays = 1

    /** The first day shown at start. */
    protected open fun firstDay(arguments: Bundle): DateTime =
        DateTime.parse(arguments.getString("week_start_date_time")).withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_week_holder, container, false)
        val title = view.findViewById<TextView>(R.id.week_holder_title)
        viewPager = view.findViewById(R.id.week_view_pager)
        // the holder is shown again after a replace with a new child manager: the pages the pager saved are gone
        viewPager.isSaveEnabled = false
        val first = firstDay(requireArguments())
        pageStarts.clear()
        (0 until PAGES).mapTo(pageStarts) { Formatter.seconds(first.plusDays((it - PAGES / 2) * visibleDays)) }
        adapter = MyDayWeekPagerAdapter(childFragmentManager, pageStarts, this)
        viewPager.adapter = adapter
        val showTitle = { position: Int ->
            title.text = Formatter.getFullDate(requireContext(), Formatter.getDateTimeFromTS(pageStarts[position]))
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showTitle(position)
        })
        viewPager.currentItem = PAGES / 2
        showTitle(PAGES / 2)
        return view
    }

    override fun scrollTo(y: Int) {
        currScrollY = y
        adapter?.updateScrollY(viewPager.currentItem, y)
    }

    override fun getCurrScrollY() = currScrollY

    override fun updateRowHeight() {
        adapter?.updateNotVisibleScaleLevel(viewPager.currentItem)
    }

    override fun getVisibleDaysCount() = visibleDays

    companion object {
        private const val PAGES = 151
    }
}
