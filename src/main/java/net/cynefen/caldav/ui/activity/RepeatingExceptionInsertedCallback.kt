package net.cynefen.caldav.ui.activity

/**
 * Closes the screen once the insert reports back. The new id is ignored.
 */
class RepeatingExceptionInsertedCallback(private val activity: EventActivity) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
        activity.finish()
    }
}
