/*
 * Shows a single-choice list whose preselected item comes from the sign of the current limit.
 * Choosing "forever" reports 0 at once. The other two items open a date picker or a number prompt,
 * which report through the same callback. Cancelling at any step reports nothing.
 */
package net.cynefen.caldav.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.text.InputType
import android.widget.EditText
import net.cynefen.caldav.helpers.Formatter
import net.cynefen.lcaldav.R

/**
 * Picks how a repetition ends: forever (0), on a day (the end of that day, in seconds) or after a
 * number of occurrences (that number, negated).
 */
class RepeatLimitTypePickerDialog(val activity: Activity, var repeatLimit: Long, val startTS: Long, val callback: (repeatLimit: Long) -> Unit) {
    init {
        val items = arrayOf(activity.getString(R.string.forever), activity.getString(R.string.repeat_till), activity.getString(R.string.number_of_times))
        // For example, a limit of -5 preselects "number of times" and a limit of 0 preselects
        // "forever".
        val checked = when {
            repeatLimit > 0 -> 1
            repeatLimit < 0 -> 2
            else -> 0
        }
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(items, checked) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> callback(0L)
                    1 -> pickDay()
                    else -> pickCount()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun pickDay() {
        // The picker opens on the current end day if it lies after the start; otherwise, including
        // for a count limit, it opens on the start day.
        val day = Formatter.getDateTimeFromTS(if (repeatLimit > startTS) repeatLimit else startTS)
        DatePickerDialog(activity, { _, year, month, dayOfMonth ->
            val end = day.withDate(year, month + 1, dayOfMonth).withTime(23, 59, 59, 0)
            // The limit is the picked day's 23:59:59, so starts on that day pass EventsDao's ts >
            // repeatLimit check. The picker's month is 0-based, hence the +1 and -1.
            callback(Formatter.seconds(end))
        }, day.year, day.monthOfYear - 1, day.dayOfMonth).show()
    }

    private fun pickCount() {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // An existing count, for example from -4, prefills "4".
            if (repeatLimit < 0) setText((-repeatLimit).toString())
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.number_of_times)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val count = input.text.toString().toLongOrNull() ?: 0L
                // Empty, zero or non-numeric input becomes 0 (forever); "4" becomes -4.
                callback(if (count > 0) -count else 0L)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
