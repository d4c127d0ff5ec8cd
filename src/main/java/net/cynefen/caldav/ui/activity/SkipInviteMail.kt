package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.getEventsHelper

/** Inserts the new event and uploads it, without mailing the attendees, then closes. */
class SkipInviteMail(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        activity.getEventsHelper().insertEvent(activity.mEvent, true, false, SendMailInsertedCallback(activity))
    }
}
