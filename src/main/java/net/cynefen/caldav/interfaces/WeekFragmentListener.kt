package net.cynefen.caldav.interfaces

/** What a day-week page asks of the holder that pages through them. */
interface WeekFragmentListener {
    /** The shown page was scrolled to y: the pages next to it follow. */
    fun scrollTo(y: Int)

    /** The scroll position a page takes when it is made. */
    fun getCurrScrollY(): Int

    /** The shown page changed the hour row height: the pages next to it take it over. */
    fun updateRowHeight()

    /** How many days a page shows. */
    fun getVisibleDaysCount(): Int
}
