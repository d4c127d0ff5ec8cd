package net.cynefen.caldav.ui.activity

import com.simplemobiletools.commons.extensions.toast

import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.lcaldav.R

class PendingMeetingAction(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        // Only events with non-blank attendees get a mail. Toast and closing run on the UI thread
        // regardless.
        if (activity.mEvent?.attendees?.isNotBlank() == true) {
            CalDAVHelper.sendCalMail(activity.account, activity.mEvent!!, 4, activity)
        }
        activity.runOnUiThread {
            activity.toast(activity.getString(R.string.caldav_metting_pending))
            activity.finish()
        }
    }
}
