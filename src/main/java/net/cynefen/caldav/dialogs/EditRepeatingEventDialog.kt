package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog
import net.cynefen.lcaldav.R

/** Asks which occurrences a change applies to: 0 = this one, 1 = this and the following, 2 = all. */
class EditRepeatingEventDialog(activity: Activity, callback: (choice: Int) -> Unit) {
    init {
        val items = arrayOf(R.string.update_only_this_occurrence, R.string.update_this_and_following, R.string.update_all_occurrences)
            .map { activity.getString(it) }.toTypedArray()
        AlertDialog.Builder(activity)
            .setItems(items) { _, which -> callback(which) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
