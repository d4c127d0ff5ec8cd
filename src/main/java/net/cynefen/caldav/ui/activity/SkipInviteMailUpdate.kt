package net.cynefen.caldav.ui.activity

import net.cynefen.caldav.utils.getEventsHelper

/** Stores and uploads the changed event without mailing anyone, then closes. */
class SkipInviteMailUpdate(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        activity.getEventsHelper().updateEvent(activity.mEvent, true, FinishActivityAction(activity))
    }
}
