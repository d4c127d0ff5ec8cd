package net.cynefen.caldav.ui.activity

class RepeatingLimitInsertedCallback(private val activity: EventActivity) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
        activity.finish()
    }
}
