package net.cynefen.caldav.ui.activity

import com.simplemobiletools.commons.extensions.toast

import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.lcaldav.R

class RefuseMeetingAction(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        // Mail goes out only when attendees is non-blank. The toast and finish happen either way.
        if (activity.mEvent?.attendees?.isNotBlank() == true) {
            CalDAVHelper.sendCalMail(activity.account, activity.mEvent!!, 3, activity)
        }
        activity.runOnUiThread {
            activity.toast(activity.getString(R.string.caldav_meetting_refuse))
            activity.finish()
        }
    }
}
