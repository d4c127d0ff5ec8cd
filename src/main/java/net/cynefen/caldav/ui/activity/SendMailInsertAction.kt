package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.getEventsHelper

class SendMailInsertAction(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        // Unlike the other insert paths, this one passes true as the third argument.
        activity.getEventsHelper().insertEvent(activity.mEvent!!, true, true, SendMailInsertedCallback(activity))
    }
}
