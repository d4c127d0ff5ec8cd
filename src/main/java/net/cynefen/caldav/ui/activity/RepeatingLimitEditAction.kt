package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.getEventsHelper

class RepeatingLimitEditAction(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        // The series ends at this occurrence. Then mEvent, with id cleared, is inserted or handed
        // to showSendMail.
        activity.getEventsHelper().addEventRepeatLimit(activity.mEvent!!.id!!, activity.mEventOccurrenceTS)
        activity.mEvent!!.id = null
        if (activity.mEvent?.attendees?.isNotBlank() == true) {
            activity.showSendMail()
        } else
            activity.getEventsHelper().insertEvent(activity.mEvent!!, true, false, RepeatingLimitInsertedCallback(activity))
    }
}
