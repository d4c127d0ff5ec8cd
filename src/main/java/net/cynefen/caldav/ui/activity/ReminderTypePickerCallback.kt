package net.cynefen.caldav.ui.activity

/**
 * Unwraps the picker's Any result to Int. Other types throw ClassCastException.
 */
class ReminderTypePickerCallback(private val callback: Function1<Int, Unit>) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        callback(value as Int)
    }
}
