package net.cynefen.caldav.ui.activity

import com.simplemobiletools.commons.extensions.toast

import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.lcaldav.R

class AcceptMeetingAction(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        // Skips the mail when attendees is null or blank, yet still shows the toast and closes the
        // screen.
        if (activity.mEvent?.attendees?.isNotBlank() == true) {
            CalDAVHelper.sendCalMail(activity.account, activity.mEvent!!, 2, activity)
        }
        activity.runOnUiThread {
            activity.toast(activity.getString(R.string.caldav_meetting_accpect))
            activity.finish()
        }
    }
}
