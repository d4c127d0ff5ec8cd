package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog
import net.cynefen.lcaldav.R

/**
 * Asks how to delete: for a repeating event 0 = this occurrence, 1 = this and the following ones,
 * 2 = all; any other event is deleted whole (2) once confirmed.
 */
class DeleteEventDialog(activity: Activity, eventIds: List<Long>, hasRepeatableEvent: Boolean, callback: (deleteRule: Int) -> Unit) {
    init {
        val builder = AlertDialog.Builder(activity).setNegativeButton(android.R.string.cancel, null)
        if (hasRepeatableEvent) {
            val items = arrayOf(R.string.delete_only_this_occurrence, R.string.delete_this_and_following, R.string.delete_all_occurrences)
                .map { activity.getString(it) }.toTypedArray()
            builder.setItems(items) { _, which -> callback(which) }
        } else {
            builder.setMessage(activity.resources.getQuantityString(R.plurals.delete_events_confirm, eventIds.size, eventIds.size))
                .setPositiveButton(android.R.string.ok) { _, _ -> callback(2) }
        }
        builder.show()
    }
}
