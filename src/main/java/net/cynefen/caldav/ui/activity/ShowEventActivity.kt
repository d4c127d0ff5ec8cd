/*
 * Reads an .ics file from the given path with IcsImporter and takes its first event without
 * storing it. It then fills the detail TextViews, with times shown in the device zone through
 * Formatter. A missing file, a file that is not iCalendar, or one with no VEVENT shows the "no
 * event" text and leaves the other fields as the layout has them.
 */
package net.cynefen.caldav.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import net.cynefen.caldav.helpers.FLAG_ALL_DAY
import net.cynefen.caldav.helpers.Formatter
import net.cynefen.caldav.helpers.IcsImporter
import net.cynefen.caldav.utils.getRepetitionText
import net.cynefen.lcaldav.R
import java.io.File
import java.io.FileInputStream

/** Shows the event of an .ics file (a mail attachment), route "/caldav/showevent", extra "file" = its path. */
class ShowEventActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_event)
        val path = intent.getStringExtra("file") ?: ""
        val file = File(path)
        // the event is only shown, not stored, so it belongs to no account (0)
        val event = if (file.isFile) FileInputStream(file).use { IcsImporter(this).importStringReturnEvents(it, 0) } else null
        if (event == null) {
            findViewById<TextView>(R.id.show_event_title).setText(R.string.no_event_in_file)
            return
        }
        val start = Formatter.getDateTimeFromTS(event.startTS)
        val end = Formatter.getDateTimeFromTS(event.endTS)
        // An all-day event shows only its start date. A timed event shows a date and time at each
        // end, even when both fall on the same day.
        val time = if (event.flags and FLAG_ALL_DAY != 0) {
            Formatter.getDate(this, start)
        } else {
            "${Formatter.getDate(this, start)} ${Formatter.getTime(this, start)} - ${Formatter.getDate(this, end)} ${Formatter.getTime(this, end)}"
        }
        val importer = IcsImporter(this)
        findViewById<TextView>(R.id.show_event_title).text = event.title
        findViewById<TextView>(R.id.show_event_time).text = time
        // Only the interval is passed, so the weekday rule and the repeat limit are not shown.
        findViewById<TextView>(R.id.show_event_repetition).text = getRepetitionText(event.repeatInterval)
        findViewById<TextView>(R.id.show_event_location).text = event.location
        findViewById<TextView>(R.id.show_event_description).text = event.description
        findViewById<TextView>(R.id.show_event_organizer).text = importer.getAttendeeEmail(event.organizer)
        // Only the addresses are shown, without CN, role or status. Lines with no "mailto:" give
        // "" and are filtered out.
        findViewById<TextView>(R.id.show_event_attendees).text =
            event.attendees.split("\r\n").map { importer.getAttendeeEmail(it) }.filter { it.isNotEmpty() }.joinToString("\n")
    }
}
