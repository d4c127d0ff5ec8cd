package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.caldav.utils.getEventsHelper

/** Stores and uploads the changed event, mails the attendees the new invitation, then closes. */
class SendInviteMailUpdate(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        activity.getEventsHelper().updateEvent(activity.mEvent, true) {
            CalDAVHelper.sendCalMail(activity.account, activity.mEvent, 1, activity)
            activity.finish()
        }
    }
}
