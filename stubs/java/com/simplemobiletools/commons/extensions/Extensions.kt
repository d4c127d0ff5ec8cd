// Stand-in for Simple Mobile Tools' commons library (not served here): the Context, Activity,
// View and Int extensions the calendar screens call.
package com.simplemobiletools.commons.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.simplemobiletools.commons.dialogs.RadioGroupDialog
import com.simplemobiletools.commons.models.RadioItem
import net.cynefen.lcaldav.R
import java.text.DateFormatSymbols
import java.util.Calendar

/** Shows a short toast; from a background thread it is posted to the main looper. */
fun Context.toast(msg: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show() }
    }
}

fun Context.toast(id: Int) = toast(getString(id))

fun Context.showErrorToast(exception: Exception) = toast(getString(R.string.an_error_occurred, exception.toString()))

fun Context.getDialogTheme() = android.R.style.Theme_Material_Light_Dialog_Alert

/** -1 is no reminder, 0 at the start, otherwise the largest whole unit (days, hours, minutes). */
fun Context.getFormattedMinutes(minutes: Int): String = when {
    minutes == -1 -> getString(R.string.no_reminder)
    minutes == 0 -> getString(R.string.at_start)
    minutes % (24 * 60) == 0 -> resources.getQuantityString(R.plurals.days_before, minutes / (24 * 60), minutes / (24 * 60))
    minutes % 60 == 0 -> resources.getQuantityString(R.plurals.hours_before, minutes / 60, minutes / 60)
    else -> resources.getQuantityString(R.plurals.minutes_before, minutes, minutes)
}

/** The short names of the days set in a Monday = 1 … Sunday = 64 bitmask, joined by ", ". */
fun Context.getSelectedDaysString(bitMask: Int): String {
    val names = DateFormatSymbols.getInstance().shortWeekdays
    val days = intArrayOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
        Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
    return days.indices.filter { bitMask and (1 shl it) != 0 }.joinToString(", ") { names[days[it]] }
}

fun Activity.hideKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Offers the reminder choices and returns the pick in seconds (-1 none, 0 at start). The snooze
 * picker has no "none".
 */
fun Activity.showPickSecondsDialogHelper(curMinutes: Int, isSnoozePicker: Boolean = false, showSecondsAtCustomDialog: Boolean = false,
                                         showDuringDayOption: Boolean = false, cancelCallback: (() -> Unit)? = null, callback: (seconds: Int) -> Unit) {
    val minutes = arrayListOf(0, 5, 10, 15, 30, 60, 24 * 60)
    if (!isSnoozePicker) minutes.add(0, -1)
    if (curMinutes !in minutes) minutes.add(curMinutes)
    minutes.sort()
    val items = ArrayList(minutes.map { RadioItem(if (it <= 0) it else it * 60, getFormattedMinutes(it)) })
    RadioGroupDialog(this, items, if (curMinutes <= 0) curMinutes else curMinutes * 60) { callback(it as Int) }
}

fun Int.addBitIf(add: Boolean, bit: Int) = if (add) this or bit else this and bit.inv()

/** Black or white, whichever reads better on this colour. */
fun Int.getContrastColor(): Int {
    val luminance = (299 * Color.red(this) + 587 * Color.green(this) + 114 * Color.blue(this)) / 1000
    return if (luminance >= 149) Color.BLACK else Color.WHITE
}

fun Resources.getColoredDrawableWithColor(drawableId: Int, color: Int): Drawable {
    val drawable = getDrawable(drawableId, null).mutate()
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    return drawable
}

fun ImageView.applyColorFilter(color: Int) = setColorFilter(color, PorterDuff.Mode.SRC_IN)

fun View.beVisibleIf(beVisible: Boolean) {
    visibility = if (beVisible) View.VISIBLE else View.GONE
}

fun View.beGoneIf(beGone: Boolean) = beVisibleIf(!beGone)

val EditText.value: String get() = text.toString().trim()
