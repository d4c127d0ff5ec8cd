package net.cynefen.caldav.ui.activity

import android.widget.ImageView

import net.cynefen.caldav.entity.Reminder
import net.cynefen.lcaldav.R

class ReminderTypeSelection(private val activity: EventActivity) : Function1<Int, Unit> {
    override fun invoke(type: Int) {
        activity.mReminderType = type

        val iv = activity.findViewById<ImageView>(R.id.event_reminder_type)
        // The type is stored first so the rebuilt Reminder carries the newly chosen type.
        activity.updateReminderTypeImage(iv, Reminder(activity!!.mReminderMinutes, activity!!.mReminderType))
    }
}
