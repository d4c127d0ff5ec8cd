// Stand-in for Simple Mobile Tools' commons library (not served here): a single-choice list
// dialog built with AlertDialog, no layouts.
package com.simplemobiletools.commons.dialogs

import android.app.Activity
import android.app.AlertDialog
import com.simplemobiletools.commons.models.RadioItem

class RadioGroupDialog(activity: Activity, items: ArrayList<RadioItem>, checkedItemId: Int, callback: (newValue: Any) -> Unit) {
    init {
        val titles = items.map { it.title }.toTypedArray()
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(titles, items.indexOfFirst { it.id == checkedItemId }) { dialog, which ->
                dialog.dismiss()
                callback(items[which].id)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
