/*
 * Shows the seven weekdays as a multi-choice list checked from the current rule's bits, and
 * returns the chosen days as a new bitmask when ok is tapped.
 */
package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog
import net.cynefen.lcaldav.R

/** Picks the weekdays of a weekly repetition as a bitmask, Monday = 1 … Sunday = 64. */
class RepeatRuleWeeklyDialog(activity: Activity, curRepeatRule: Int, callback: (repeatRule: Int) -> Unit) {
    init {
        val days = arrayOf(R.string.monday_alt, R.string.tuesday_alt, R.string.wednesday_alt, R.string.thursday_alt,
            R.string.friday_alt, R.string.saturday_alt, R.string.sunday_alt).map { activity.getString(it) }.toTypedArray()
        // Bit i checks item i: for example, 5 checks Monday and Wednesday.
        val checked = BooleanArray(days.size) { curRepeatRule and (1 shl it) != 0 }
        // With no day checked, ok reports 0, which EventsDao reads as the weekday of the first
        // occurrence.
        AlertDialog.Builder(activity)
            .setMultiChoiceItems(days, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                callback(checked.indices.filter { checked[it] }.fold(0) { rule, day -> rule or (1 shl day) })
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
