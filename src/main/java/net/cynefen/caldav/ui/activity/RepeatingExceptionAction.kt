package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.getEventsHelper

class RepeatingExceptionAction(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        // Exclude this occurrence from the series first, while mEvent still holds the series id.
        activity.getEventsHelper().addEventRepetitionException(activity.mEvent!!.id!!, activity!!.mEventOccurrenceTS, true)
        // Detach as a one-off child: no id, no repetition.
        activity.mEvent!!.parentId = activity.mEvent!!.id!!
        activity.mEvent!!.id = null
        activity.mEvent!!.repeatRule = 0
        activity.mEvent!!.repeatInterval = 0
        activity.mEvent!!.repeatLimit = 0

        if (activity.mEvent?.attendees?.isNotBlank() == true) {
            activity.showSendMail()
        } else
            activity.getEventsHelper().insertEvent(activity.mEvent!!, true, false, RepeatingExceptionInsertedCallback(activity))
    }

}
