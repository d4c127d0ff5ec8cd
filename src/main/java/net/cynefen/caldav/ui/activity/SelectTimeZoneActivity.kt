/*
 * Shows Joda's zone ids in a sorted single-choice list, then checks and scrolls to the zone passed
 * in. A tap sends that zone back wrapped in a MyTimeZone and closes the screen. Leaving without a
 * tap sets no result.
 */
package net.cynefen.caldav.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import net.cynefen.caldav.entity.MyTimeZone
import org.joda.time.DateTimeZone

/** Lists the time zones; the pick goes back as "time_zone" (a MyTimeZone). In: "current_time_zone". */
class SelectTimeZoneActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sorting gives a stable alphabetical order, so the position index and the zones list stay
        // in step.
        val zones = DateTimeZone.getAvailableIDs().sorted()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, zones)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // indexOf gives -1 for a missing or unlisted extra, and then nothing is preselected.
        val current = zones.indexOf(intent.getStringExtra("current_time_zone"))
        if (current >= 0) {
            list.setItemChecked(current, true)
            list.setSelection(current)
        }
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("time_zone", MyTimeZone(zones[position])))
            finish()
        }
        setContentView(list)
    }
}
