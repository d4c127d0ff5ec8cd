package net.cynefen.caldav.ui.activity

/**
 * Closes the screen after the insert completes. The new id is ignored.
 */
class SendMailInsertedCallback(private val activity: EventActivity) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
        activity.finish()
    }
}
