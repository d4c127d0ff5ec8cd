package net.cynefen.caldav.ui.adapter

import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import net.cynefen.caldav.interfaces.WeekFragmentListener
import net.cynefen.caldav.ui.fragment.DayWeekFragment

class MyDayWeekPagerAdapter(fm: FragmentManager, private val mWeekTimestamps: List<Long>,
                            private val mListener: WeekFragmentListener) : FragmentStatePagerAdapter(fm) {

    // created fragments by page position, so neighbouring pages can be updated
    private val mFragments = SparseArray<DayWeekFragment>()

    override fun getCount(): Int {
        return mWeekTimestamps.size
    }

    /**
     * Called only when the pager creates a page; the fragment is also recorded by position so the
     * update methods below can reach it.
     */
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putLong("week_start_timestamp", mWeekTimestamps[position])

        val fragment = DayWeekFragment()
        fragment.arguments = bundle

        fragment.setListener(mListener)
        mFragments.put(position, fragment)
        return fragment
    }

    // making the neighbouring fragments in both directions match the same y-scrolling of the current fragment
    fun updateScrollY(pos: Int, y: Int) {
        // Only the neighbours are moved, since the current page is the one being scrolled.
        if (mFragments.get(pos - 1) != null) {
            mFragments.get(pos - 1).updateScrollY(y)
        }

        if (mFragments.get(pos + 1) != null) {
            mFragments.get(pos + 1).updateScrollY(y)
        }
    }

    // update the events of the current, the previous and the next fragment
    fun updateCalendars(pos: Int) {
        for (i in -1..1) {
            mFragments.get(pos + i)?.updateCalendar()
        }
    }

    // update the scale_level only in the not visible fragments.
    fun updateNotVisibleScaleLevel(pos: Int) {
        mFragments.get(pos - 1)?.updateNotVisibleViewScaleLevel()
        mFragments.get(pos + 1)?.updateNotVisibleViewScaleLevel()
    }

    fun updateVisibleDaysCount(pos: Int, count: Int, currentWeekTimestamp: Long) {
        // 86400 seconds per day
        mFragments.get(pos - 1)?.updateWeekStartTimestamp(currentWeekTimestamp - count * 86400)
        mFragments.get(pos + 1)?.updateWeekStartTimestamp(currentWeekTimestamp + count * 86400)

        for (i in -1..1) {
            mFragments.get(pos + i)?.updateVisibleDaysCount(count)
        }
    }

    fun togglePrintMode(pos: Int) {
        // Only the current page is toggled, and only if its fragment has been recorded.
        mFragments.get(pos)?.togglePrintMode()
    }

}
