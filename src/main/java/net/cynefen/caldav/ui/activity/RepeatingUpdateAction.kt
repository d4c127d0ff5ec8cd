package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.getEventsHelper

class RepeatingUpdateAction(private val activity: EventActivity) : Function0<Unit> {

    override fun invoke() {
        // Cuts the stored series at this occurrence, then updates mEvent and closes.
        activity.getEventsHelper().addEventRepeatLimit(activity.mEvent!!.id!!, activity!!.mEventOccurrenceTS)
        activity.getEventsHelper().updateEvent(activity.mEvent!!, true, FinishActivityAction(activity))
    }

}
