package net.cynefen.caldav.ui.activity

/**
 * Stores the picked availability, then refreshes its shown text and icon.
 */
class AvailabilitySelection(private val activity: EventActivity) : Function1<Int, Unit> {
    override fun invoke(availability: Int) {
        activity.mAvailability = availability
        activity.updateAvailabilityText()
        activity.updateAvailabilityImage()
    }

}
