package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.eventsDB
import net.cynefen.caldav.utils.getEventsHelper

class RepeatingUpdateAction(private val activity: EventActivity) : Function0<Unit> {

    override fun invoke() {
        // The series keeps its first start (a time changed on the shown occurrence moves every
        // occurrence alike), then mEvent is updated and the screen closes.
        val toFirst = activity.eventsDB.getEventWithId(activity.mEvent!!.id!!)!!.startTS - activity.mOriginalStartTS
        activity.mEvent!!.startTS += toFirst
        activity.mEvent!!.endTS += toFirst
        activity.getEventsHelper().updateEvent(activity.mEvent!!, true, FinishActivityAction(activity))
    }

}
