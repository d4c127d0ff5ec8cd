package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.getEventsHelper

class DeleteEventAction(private val mode: Int, private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        // 0: only this occurrence, 1: this and following occurrences, 2: the whole event
        when(mode) {
            0 -> activity.getEventsHelper().addEventRepetitionException(activity.mEvent!!.id!!, activity!!.mEventOccurrenceTS, true)
            1 -> activity.getEventsHelper().addEventRepeatLimit(activity.mEvent!!.id!!, activity!!.mEventOccurrenceTS)
            2 -> {
                activity.getEventsHelper().deleteEvent(activity!!.mEvent!!.id!!, true)
            }
        }
        // Any mode outside 0 to 2 deletes nothing but still closes the screen. Finishing is posted
        // to the UI thread, so invoke can run on another thread.
        activity.runOnUiThread {
            activity.finish()
        }
    }
}
