package net.cynefen.caldav.ui.activity

/**
 * Plain close, passed where a no-argument callback is expected, as after updateEvent.
 */
class FinishActivityAction(private val activity: EventActivity) : Function0<Unit> {
    override fun invoke() {
        activity.finish()
    }
}
