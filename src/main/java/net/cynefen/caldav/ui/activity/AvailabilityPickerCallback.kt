package net.cynefen.caldav.ui.activity

/**
 * Adapts an untyped picker result to an Int callback. Non-Int values throw.
 */
class AvailabilityPickerCallback(private val callback: Function1<Int, Unit>) : Function1<Any, Unit>  {
    override fun invoke(value: Any) {
        callback(value as Int)
    }
}
