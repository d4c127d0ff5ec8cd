/*
 * Shows a form for creating or editing one calendar event, loads the stored and the server copy of
 * it, and writes the result back through eventsHelper. onCreate reads event types and the event
 * off the UI thread. gotEvent then runs on the UI thread, picks setupEditEvent or setupNewEvent,
 * fills the views and attaches the click handlers. Fields such as mEventStartDateTime,
 * mRepeatInterval, mRepeatRule and mReminderMinutes hold the edited state; pickers change them and
 * call the matching update or check method to refresh labels. saveEvent copies that state into
 * mEvent, and storeEvent chooses between inserting, updating, asking about repeating occurrences
 * or asking whether to mail attendees.
 */
package net.cynefen.caldav.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.simplemobiletools.commons.dialogs.RadioGroupDialog
import com.simplemobiletools.commons.extensions.addBitIf
import com.simplemobiletools.commons.extensions.applyColorFilter
import com.simplemobiletools.commons.extensions.beGoneIf
import com.simplemobiletools.commons.extensions.beVisibleIf
import com.simplemobiletools.commons.extensions.getColoredDrawableWithColor
import com.simplemobiletools.commons.extensions.getContrastColor
import com.simplemobiletools.commons.extensions.getDialogTheme
import com.simplemobiletools.commons.extensions.getFormattedMinutes
import com.simplemobiletools.commons.extensions.getSelectedDaysString
import com.simplemobiletools.commons.extensions.value
import com.simplemobiletools.commons.extensions.hideKeyboard
import com.simplemobiletools.commons.extensions.showPickSecondsDialogHelper
import com.simplemobiletools.commons.extensions.toast
import com.simplemobiletools.commons.helpers.ensureBackgroundThread
import com.simplemobiletools.commons.models.RadioItem
import net.cynefen.ares.account.Account
import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.view.ListviewDisk
import net.cynefen.caldav.dialogs.DeleteEventDialog
import net.cynefen.caldav.dialogs.EditRepeatingEventDialog
import net.cynefen.caldav.dialogs.RepeatLimitTypePickerDialog
import net.cynefen.caldav.dialogs.RepeatRuleWeeklyDialog
import net.cynefen.caldav.entity.Attendee
import net.cynefen.caldav.entity.Event
import net.cynefen.caldav.entity.EventType
import net.cynefen.caldav.entity.MyTimeZone
import net.cynefen.caldav.entity.Reminder
import net.cynefen.caldav.helpers.CalDAVHelper
import net.cynefen.caldav.helpers.Formatter
import net.cynefen.caldav.ui.adapter.MyListAttendeesAdapter
import net.cynefen.caldav.utils.config
import net.cynefen.caldav.utils.eventTypesDB
import net.cynefen.caldav.utils.eventsDB
import net.cynefen.caldav.utils.eventsHelper
import net.cynefen.caldav.utils.getRepetitionText
import net.cynefen.caldav.utils.isXMonthlyRepetition
import net.cynefen.caldav.utils.isXWeeklyRepetition
import net.cynefen.caldav.utils.isXYearlyRepetition
import net.cynefen.caldav.utils.showEventRepeatIntervalDialog
import net.cynefen.lcaldav.R
import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.io.Serializable
import java.util.TimeZone
import java.util.UUID
import kotlin.math.pow

/**
 * Most edit state lives in the fields below rather than in mEvent until saveEvent runs, so mEvent
 * keeps its loaded values while dates, rules and reminders are being picked. Exceptions are the
 * time zone, written straight into mEvent by onActivityResult, and the all-day bit set by
 * setupNewEvent.
 */
class EventActivity : Activity() {

    /**
     * Event type written on save. It starts at 1, is replaced by the first stored type in
     * gotEvent, and then by the event's own type in setupEditEvent.
     */
    private var mEventTypeId = 1L
    /**
     * Copied from the event's calDAVCalendarId when an existing event is edited.
     */
    private var mEventCalendarId = 0
    /**
     * Start and end in seconds of what the form opened with: the occurrence timestamp and the
     * stored duration for one occurrence, else the event's own start and end.
     */
    internal var mOriginalStartTS = 0L
    private var mOriginalEndTS = 0L
    private var mLastSavePromptTS = 0L
    /**
     * 0 means no repetition. That hides the limit row through checkRepeatTexts and makes saveEvent
     * store a limit of 0.
     */
    private var mRepeatInterval = 0
    /**
     * The meaning depends on the interval. For weekly repetition it is a bitmask with bit n for
     * Joda weekday n+1, so Monday is 1 and 127 is every day. For monthly and yearly it is a code:
     * 1 same day, 2 last such weekday, 3 last day of the month, 4 nth weekday.
     */
    private var mRepeatRule = 0
    /**
     * 0 repeats forever. A positive value is an end timestamp in the same unit as the event start.
     * A negative value is a repetition count, so -5 is shown as 5 times.
     */
    private var mRepeatLimit = 0L
    /**
     * Theme passed to the date and time picker dialogs.
     */
    private var mDialogTheme = 0
    /**
     * Zone the times are taken to be entered in. getStartEndTimes compares it with the event's
     * zone string to shift the saved timestamps. It starts as the device zone and becomes the
     * event's zone in setupEditEvent.
     */
    private var mOriginalTimeZone = DateTimeZone.getDefault().id

    /**
     * Mirrors the all-day switch through toggleAllDay and is handed to the reminder picker.
     */
    private var mIsAllDayEvent = false

    /**
     * Assigned in gotEvent before any listener is attached, so every handler can rely on it.
     */
    internal lateinit var mEvent: Event
    /**
     * Joda DateTime is immutable, so every date or time change reassigns these fields rather than
     * mutating them.
     */
    private lateinit var mEventStartDateTime: DateTime
    private lateinit var mEventEndDateTime: DateTime

    /**
     * Taken from the intent extra event_occurrence_ts. It stays 0 when the whole event, not one
     * occurrence, is opened.
     */
    internal var mEventOccurrenceTS = 0L

    private var mStoredEventTypes = ArrayList<EventType>()

    /**
     * Request codes that onActivityResult matches to tell the time zone picker apart from the
     * attendee search.
     */
    private val SELECT_TIME_ZONE_INTENT = 1
    private val SEARCH_USER_INTENT = 2

    /**
     * Shared by several steps. updateAttendees fills it from the stored string, the search
     * screen's result replaces it wholesale, the adapter displays it, and updataAttendeeString
     * serializes it back on save.
     */
    private lateinit var attendeesList: MutableList<Attendee>
    /**
     * Default account at creation time. Its email decides whether the user is organizer and which
     * attendee line is theirs.
     */
    internal lateinit var account: Account
    private lateinit var accountManager: AccountManager

    /**
     * -1 means no reminder, and getReminders then returns an empty list. Other values are minutes
     * before the start.
     */
    internal var mReminderMinutes = -1
    /**
     * 0 shows a bell, any other value an email icon. The picker offers only 0 and 1.
     */
    internal var mReminderType = 1
    /**
     * 0 is busy and 1 is free, matching the availability picker and the text and icon chosen from
     * it.
     */
    internal var mAvailability = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        accountManager= AccountManager.getInstance(this!!)
        account = accountManager.defaultAccount
        attendeesList = mutableListOf()
        // Without an intent the layout stays empty and nothing further is loaded.
        val intent = intent ?: return
        mDialogTheme = getDialogTheme()
        // An id of 0 means a new event. Any other id must exist in the database or the screen
        // closes.
        val eventId = intent.getLongExtra("event_id", 0L)

        inittitlebar()

        // Database and server reads run here off the UI thread; only the final gotEvent call hops
        // back to the UI thread.
        ensureBackgroundThread {
            mStoredEventTypes = ArrayList(eventTypesDB.eventTypes)
            var localEvent = eventsDB.getEventWithId(eventId)

            if (localEvent == null && eventId != 0L) {
                finish()
                return@ensureBackgroundThread
            }

            if(localEvent != null){
                // A stored event without an importId cannot be looked up on the server, so the
                // screen closes instead of editing it.
                if(localEvent!!.importId.isBlank()){
                    finish()
                    return@ensureBackgroundThread
                }else{
                    // A server copy, when found, replaces the local one. It inherits the local
                    // database id when it has none, so a later save overwrites the same row. It is
                    // written back on a further thread only when it differs from the stored copy
                    // by equals.
                    CalDAVHelper.getCalDAVCalendarbyId(localEvent!!.importId!!,this)?.apply {
                        if (this.id == null) {
                            this.id = localEvent!!.id
                        }
                        if(localEvent!=this) {
                            localEvent = this
                            Thread(Runnable {
                                eventsDB.insertOrUpdate(localEvent!!)
                            }).start()
                        }
                    }
                }
            }
            // New events take the first stored event type. With no stored types this is null and
            // mEventTypeId stays at 1.
            val localEventType = mStoredEventTypes.firstOrNull()
            runOnUiThread {
                // The load may finish after the screen was left; the views are not touched then.
                if (!isDestroyed && !isFinishing) {
                    gotEvent(null, localEventType, localEvent)
                }
            }
        }
    }

    private fun inittitlebar() {
        // Back closes without saving, the confirm text saves, and the delete text deletes.
        // setupNewEvent hides the delete text for new events.
        findViewById<ImageView>(R.id.add_event_back).setOnClickListener{
            this@EventActivity.finish()
        }
        findViewById<TextView>(R.id.add_event_sure).setOnClickListener{
            saveCurrentEvent()
        }
        findViewById<TextView>(R.id.add_event_del).setOnClickListener {
            deleteEvent()
        }
    }

    /**
     * Runs on the UI thread once loading ends. Its only caller passes null for savedInstanceState,
     * so the setup and the text refresh always run. A non-null event means edit mode; null builds
     * a blank Event.
     */
    private fun gotEvent(savedInstanceState: Bundle?, localEventType: EventType?, event: Event?) {
        if (localEventType != null) {
            mEventTypeId = localEventType.id!!
        }

        if (event != null) {
            mEvent = event
            mEventOccurrenceTS = intent.getLongExtra("event_occurrence_ts", 0L)
            if (savedInstanceState == null) {
                setupEditEvent()
            }

            // A duplicate keeps every loaded field but drops the id. saveEvent then gives it a
            // fresh importId and storeEvent inserts it as a new row.
            if (intent.getBooleanExtra("is_duplicate_intent", false)) {
                mEvent.id = null
                findViewById<TextView>(R.id.add_event_title).text=getString(R.string.new_event)
            }
        } else {
            mEvent = Event(null)
            if (savedInstanceState == null) {
                setupNewEvent()
            }
        }

        if (savedInstanceState == null) {
            updateTexts()
        }

        // When another account organizes the event, the fields describing the meeting and the
        // attendee list are disabled. Reminder, repetition and availability stay editable, and the
        // response buttons remain the way to answer.
        if(!mEvent.organizer.isNullOrBlank() && !mEvent.organizer.contains(account.email)){
            findViewById<EditText>(R.id.event_title).isEnabled=false
            findViewById<EditText>(R.id.event_title).isFocusable=false
            findViewById<EditText>(R.id.event_title).isFocusableInTouchMode=false

            findViewById<EditText>(R.id.event_location).isEnabled=false
            findViewById<EditText>(R.id.event_location).isFocusable=false
            findViewById<EditText>(R.id.event_location).isFocusableInTouchMode=false

            findViewById<EditText>(R.id.event_description).isEnabled=false
            findViewById<EditText>(R.id.event_description).isFocusable=false
            findViewById<EditText>(R.id.event_description).isFocusableInTouchMode=false

            findViewById<SwitchCompat>(R.id.event_all_day).isEnabled=false
            findViewById<SwitchCompat>(R.id.event_all_day).isFocusable=false
            findViewById<SwitchCompat>(R.id.event_all_day).isFocusableInTouchMode=false

            findViewById<TextView>(R.id.event_start_date).isEnabled=false
            findViewById<TextView>(R.id.event_start_date).isFocusable=false
            findViewById<TextView>(R.id.event_start_date).isFocusableInTouchMode=false

            findViewById<TextView>(R.id.event_start_time).isEnabled=false
            findViewById<TextView>(R.id.event_start_time).isFocusable=false
            findViewById<TextView>(R.id.event_start_time).isFocusableInTouchMode=false

            findViewById<TextView>(R.id.event_end_date).isEnabled=false
            findViewById<TextView>(R.id.event_end_date).isFocusable=false
            findViewById<TextView>(R.id.event_end_date).isFocusableInTouchMode=false

            findViewById<TextView>(R.id.event_end_time).isEnabled=false
            findViewById<TextView>(R.id.event_end_time).isFocusable=false
            findViewById<TextView>(R.id.event_end_time).isFocusableInTouchMode=false

            findViewById<TextView>(R.id.event_time_zone).isEnabled=false
            findViewById<TextView>(R.id.event_time_zone).isFocusable=false
            findViewById<TextView>(R.id.event_time_zone).isFocusableInTouchMode=false

            findViewById<LinearLayout>(R.id.event_attendees_holderview).isEnabled=false
            findViewById<LinearLayout>(R.id.event_attendees_holderview).isFocusable=false
            findViewById<LinearLayout>(R.id.event_attendees_holderview).isFocusableInTouchMode=false

            findViewById<ListviewDisk>(R.id.event_attendees_holder).isEnabled=false
            findViewById<ListviewDisk>(R.id.event_attendees_holder).isFocusable=false
            findViewById<ListviewDisk>(R.id.event_attendees_holder).isFocusableInTouchMode=false

        }

        findViewById<TextView>(R.id.event_start_date).setOnClickListener { setupStartDate() }
        findViewById<TextView>(R.id.event_start_time).setOnClickListener { setupStartTime() }
        findViewById<TextView>(R.id.event_end_date).setOnClickListener { setupEndDate() }
        findViewById<TextView>(R.id.event_end_time).setOnClickListener { setupEndTime() }
        findViewById<TextView>(R.id.event_time_zone).setOnClickListener { setupTimeZone() }
        findViewById<LinearLayout>(R.id.event_attendees_holderview).setOnClickListener { toSearchUserAction() }
        findViewById<ListviewDisk>(R.id.event_attendees_holder).setOnItemClickListener { parent, view, position, id -> toSearchUserAction() }
        // The switch is set from the event's flags further down, after this listener exists.
        // Loading an all-day event therefore also runs toggleAllDay and hides the time fields.
        findViewById<SwitchCompat>(R.id.event_all_day).setOnCheckedChangeListener { _, isChecked -> toggleAllDay(isChecked) }
        findViewById<TextView>(R.id.event_repetition).setOnClickListener { showRepeatIntervalDialog() }
        findViewById<RelativeLayout>(R.id.event_repetition_rule_holder).setOnClickListener { showRepetitionRuleDialog() }
        findViewById<RelativeLayout>(R.id.event_repetition_limit_holder).setOnClickListener { showRepetitionTypePicker() }
        findViewById<TextView>(R.id.event_reminder).setOnClickListener { showReminder1Dialog() }
        // The new reminder type is applied to the icon at once; the text is unaffected because
        // only the type changed.
        findViewById<ImageView>(R.id.event_reminder_type).setOnClickListener {
            showReminderTypePicker(mReminderType) {
                mReminderType = it
                updateReminderTypeImage(findViewById(R.id.event_reminder_type), Reminder(mReminderMinutes, mReminderType))
            }
        }
        // Text and icon are refreshed together so they never disagree about busy or free.
        findViewById<TextView>(R.id.event_availability).setOnClickListener {
            showAvailabilityPicker(mAvailability) {
                mAvailability = it
                updateAvailabilityText()
                updateAvailabilityImage()
            }
        }

        findViewById<SwitchCompat>(R.id.event_all_day).apply {
            // The switch starts checked when bit 1 of the event's flags, the all-day flag, is set.
            isChecked = (mEvent.flags and 1) != 0
            // Skips the switch animation, so the loaded state appears at once.
            jumpDrawablesToCurrentState()
        }
        // Declining rewrites the attendee lines on a plain thread. Every non-blank line is kept.
        // On lines containing the account email, a NEEDS-ACTION, TENTATIVE or ACCEPTED status
        // becomes DECLINED, so ...;PARTSTAT=ACCEPTED;... turns into ...;PARTSTAT=DECLINED;....
        // Blank lines are dropped and each kept line ends with CRLF.
        findViewById<Button>(R.id.event_type_refuse).setOnClickListener{
            Thread(Runnable {
                val split = mEvent.attendees!!.split("\r\n".toRegex())
                val stringBuffer = StringBuffer()
                for (i in split.indices) {
                    if (StringUtils.isNotBlank(split[i])) {
                        if (split!![i].contains(account.email!!)) {
                            if (split!![i].contains("PARTSTAT=NEEDS-ACTION")) {
                                stringBuffer.append(split!![i].replace("PARTSTAT=NEEDS-ACTION", "PARTSTAT=DECLINED"))
                                stringBuffer.append("\r\n")
                            } else if (split!![i].contains("PARTSTAT=TENTATIVE")) {
                                stringBuffer.append(split!![i].replace("PARTSTAT=TENTATIVE", "PARTSTAT=DECLINED"))
                                stringBuffer.append("\r\n")
                            } else if (split!![i].contains("PARTSTAT=ACCEPTED")) {
                                stringBuffer.append(split!![i].replace("PARTSTAT=ACCEPTED", "PARTSTAT=DECLINED"))
                                stringBuffer.append("\r\n")
                            } else {
                                stringBuffer.append(split!![i])
                                stringBuffer.append("\r\n")
                            }
                        } else {
                            stringBuffer.append((" " + split!![i] + " ").trimIndent())
                            stringBuffer.append("\r\n")
                        }
                    }
                }
                // The rewritten list is sent as a REPLY and RefuseMeetingAction receives the
                // result. If no non-blank line was found, the screen shows the data error message
                // and closes.
                if (!stringBuffer.toString().isNullOrBlank()) {
                    mEvent.attendees = stringBuffer.toString()
                    mEvent.method = "REPLY"
                    eventsHelper.updateEvent(mEvent, true, RefuseMeetingAction(this@EventActivity))
                } else {
                    runOnUiThread {
                        toast(getString(R.string.caldav_meetting_dataerr))
                        finish()
                    }
                }
            }).start()
        }
        // The same rewrite towards TENTATIVE, but only NEEDS-ACTION and ACCEPTED are changed. flag
        // records the outcome of the last line that contains the account email. Such a line
        // already TENTATIVE, or in another state, sets it to false and is not copied into the
        // buffer.
        findViewById<Button>(R.id.event_type_pending).setOnClickListener {
            Thread(Runnable {
                val split = mEvent.attendees!!.split("\r\n".toRegex())
                val stringBuffer = StringBuffer()
                var flag =false
                for (i in split.indices) {
                    if (StringUtils.isNotBlank(split[i])) {
                        if (split!![i].contains(account.email!!)) {
                            if (split!![i].contains("PARTSTAT=NEEDS-ACTION")) {
                                stringBuffer.append(split!![i].replace("PARTSTAT=NEEDS-ACTION", "PARTSTAT=TENTATIVE"))
                                stringBuffer.append("\r\n")
                                flag=true
                            } else if (split!![i].contains("PARTSTAT=ACCEPTED")) {
                                stringBuffer.append(split!![i].replace("PARTSTAT=ACCEPTED", "PARTSTAT=TENTATIVE"))
                                stringBuffer.append("\r\n")
                                flag=true
                            }else{
                                flag=false
                            }
                        } else {
                            stringBuffer.append((" " + split!![i] + " ").trimIndent())
                            stringBuffer.append("\r\n")
                        }
                    }
                }
                // With flag false nothing is sent and only the caldav_meetting_chosenow message
                // appears.
                if (flag){
                    if (!stringBuffer.toString().isNullOrBlank()) {
                        mEvent.attendees = stringBuffer.toString()
                        mEvent.method = "REPLY"
                        eventsHelper.updateEvent(mEvent, true, PendingMeetingAction(this@EventActivity))
                    } else {
                        runOnUiThread {
                            toast(getString(R.string.caldav_meetting_dataerr))
                            finish()
                        }
                    }
                }else{
                    runOnUiThread {
                        toast(getString(R.string.caldav_meetting_chosenow))
                    }
                }
            }).start()
        }
        // Accepting follows the pending rules with ACCEPTED as the target: NEEDS-ACTION and
        // TENTATIVE change, and any other status for the user's line leaves flag false.
        findViewById<Button>(R.id.event_type_sure).setOnClickListener {
            Thread(Runnable {
                val split = mEvent.attendees!!.split("\r\n".toRegex())
                val stringBuffer = StringBuffer()
                var flag =false
                for (i in split.indices) {
                    if (StringUtils.isNotBlank(split[i])) {
                        if (split!![i].contains(account.email!!)) {
                            if (split!![i].contains("PARTSTAT=NEEDS-ACTION")) {
                                stringBuffer.append(split!![i].replace("PARTSTAT=NEEDS-ACTION", "PARTSTAT=ACCEPTED"))
                                stringBuffer.append("\r\n")
                                flag=true
                            } else if (split!![i].contains("PARTSTAT=TENTATIVE")) {
                                stringBuffer.append(split!![i].replace("PARTSTAT=TENTATIVE", "PARTSTAT=ACCEPTED"))
                                stringBuffer.append("\r\n")
                                flag=true
                            }else{
                                flag=false
                            }
                        } else {
                            stringBuffer.append((" " + split!![i] + " ").trimIndent())
                            stringBuffer.append("\r\n")
                        }
                    }
                }
                if (flag){
                    if (!stringBuffer.toString().isNullOrBlank()) {
                        mEvent.attendees = stringBuffer.toString()
                        mEvent.method = "REPLY"
                        eventsHelper.updateEvent(mEvent, true, AcceptMeetingAction(this@EventActivity))

                    } else {
                        runOnUiThread {
                            toast(getString(R.string.caldav_meetting_dataerr))
                            finish()
                        }
                    }
                }else{
                    runOnUiThread {
                        toast(getString(R.string.caldav_meetting_chosenow))
                    }
                }
            }).start()
        }
        // Tinting runs after the views are bound so it reaches every row icon.
        updateIconColors()

        // The time zone row is hidden for every event, whatever was loaded.
        findViewById<ImageView>(R.id.event_time_zone_image).beVisibleIf(false)
        findViewById<TextView>(R.id.event_time_zone).beVisibleIf(false)
    }

    /**
     * Turns the edited local DateTimes into start and end seconds trimmed to the minute. When the
     * event's zone differs from mOriginalTimeZone, the difference of their present UTC offsets is
     * subtracted. For an event zone of UTC+2 and an original zone of UTC+0, (7200000 - 0) / 1000 =
     * 7200, so the stored times move two hours earlier. Offsets are taken at the current instant,
     * not at the event's date.
     */
    private fun getStartEndTimes(): Pair<Long, Long> {
        val durationInSeconds = if (mEvent.timeZoneString!!.equals(mOriginalTimeZone, true)) {
            0L
        } else {
            // An empty original zone falls back to the device zone.
            val originalTimeZone = if (mOriginalTimeZone.isEmpty())
                DateTimeZone.getDefault().id
            else
                mOriginalTimeZone

            val now = System.currentTimeMillis()
            val newTZOffset = DateTimeZone.forID(mEvent.timeZoneString!!).getOffset(now)
            val originalTZOffset = DateTimeZone.forID(originalTimeZone).getOffset(now)
            (newTZOffset - originalTZOffset) / 1000L
        }

        val newStartTS = (Formatter.seconds(mEventStartDateTime.withSecondOfMinute(0).withMillisOfSecond(0)) - durationInSeconds)
        val newEndTS = (Formatter.seconds(mEventEndDateTime.withSecondOfMinute(0).withMillisOfSecond(0)) - durationInSeconds)
        return Pair(newStartTS, newEndTS)
    }

    /**
     * Wraps the single reminder in a list. Minutes of -1 give an empty list, so callers use
     * getOrNull.
     */
    private fun getReminders() = arrayListOf(Reminder(mReminderMinutes, mReminderType)).filter { it.minutes != -1 }.sortedBy { it.minutes }.toMutableList() as ArrayList<Reminder>

    /**
     * Refreshes every derived label from the fields; gotEvent calls it once after setup.
     */
    private fun updateTexts() {
        updateRepetitionText()
        checkReminderTexts()
        updateStartTexts()
        updateEndTexts()
        updateTimeZoneText()
        updateAvailabilityText()
        updateAvailabilityImage()
    }

    private fun setupEditEvent() {
        findViewById<LinearLayout>(R.id.event_type_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.add_event_del).visibility = View.VISIBLE
        // The response buttons appear only for an invitee. They are hidden when the account
        // organizes the event, and otherwise shown only when the attendee string mentions the
        // account's email.
        if(mEvent.organizer.contains(account.email)){
            findViewById<LinearLayout>(R.id.event_type_btn).visibility = View.GONE
        }else{
            if (mEvent.attendees.isNullOrBlank() || !mEvent.attendees.contains(account.email)) {
                findViewById<LinearLayout>(R.id.event_type_btn).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.event_type_btn).visibility = View.VISIBLE
            }
        }

        val newStartTS: Long
        val newEndTS: Long

        // For one occurrence of a repeating event, the occurrence start is used with the stored
        // duration. A stored 9:00–10:00 opened at next Monday 9:00 gives next Monday 9:00 to
        // 10:00.
        if (mEventOccurrenceTS != 0L) {
            newStartTS = mEventOccurrenceTS
            newEndTS = newStartTS + (mEvent.endTS - mEvent.startTS)
        } else {
            newStartTS = mEvent.startTS
            newEndTS = mEvent.endTS
        }

        mOriginalStartTS = newStartTS
        mOriginalEndTS = newEndTS

        // The keyboard stays hidden when editing; setupNewEvent shows it and focuses the title
        // instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        findViewById<TextView>(R.id.add_event_title).text=getString(R.string.edit_event)

        // The event's zone becomes the reference that getStartEndTimes compares against on save.
        mOriginalTimeZone = mEvent.timeZone!!
        mEventStartDateTime = Formatter.getDateTimeFromTS(newStartTS)
        mEventEndDateTime = Formatter.getDateTimeFromTS(newEndTS)
        findViewById<EditText>(R.id.event_title).setText(mEvent.title)
        findViewById<EditText>(R.id.event_location).setText(mEvent.location)
        findViewById<EditText>(R.id.event_description).setText(mEvent.description)
        // The non-null assertions expect every stored event to carry reminder and availability
        // values.
        mReminderMinutes = mEvent.reminderMinutes!!
        mReminderType = mEvent.reminderType!!
        mRepeatInterval = mEvent.repeatInterval
        mRepeatLimit = mEvent.repeatLimit
        mRepeatRule = mEvent.repeatRule
        mEventTypeId = mEvent.eventType
        mEventCalendarId = mEvent.calDAVCalendarId.toInt()
        mAvailability = mEvent.availability!!
        // The interval is passed as the limit argument, so a non-repeating event hides the limit
        // row.
        checkRepeatTexts(mRepeatInterval)
        // Parsing the stored attendee string fills attendeesList and the list view.
        checkAttendees(mEvent.attendees!!)
    }

    private fun setupNewEvent() {
        findViewById<TextView>(R.id.add_event_del).visibility = View.GONE
        findViewById<LinearLayout>(R.id.event_type_btn).visibility = View.GONE
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        findViewById<EditText>(R.id.event_title).requestFocus()
        findViewById<TextView>(R.id.add_event_title).text=getString(R.string.new_event)

        // External calendar intents carry begin and end in milliseconds, hence the division by
        // 1000. A missing extra defaults to now, so with both missing the event has zero length.
        if (intent.action == Intent.ACTION_EDIT || intent.action == Intent.ACTION_INSERT) {
            mEventStartDateTime = Formatter.getDateTimeFromTS(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, System.currentTimeMillis()) / 1000L)
            mEventEndDateTime = Formatter.getDateTimeFromTS(intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, System.currentTimeMillis()) / 1000L)

            // The listener is not attached yet, so toggleAllDay is called by hand to hide the time
            // fields.
            if (intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)) {
                mEvent.flags = mEvent.flags or 1
                findViewById<SwitchCompat>(R.id.event_all_day).isChecked = true
                toggleAllDay(true)
            }

            findViewById<EditText>(R.id.event_title).setText(intent.getStringExtra(CalendarContract.Events.TITLE))
            findViewById<EditText>(R.id.event_location).setText(intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
            findViewById<EditText>(R.id.event_description).setText(intent.getStringExtra(CalendarContract.Events.DESCRIPTION))

            // Makes links in a prefilled description clickable.
            if (!findViewById<EditText>(R.id.event_description).value.isEmpty()) {
                findViewById<EditText>(R.id.event_description).movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            // Internal callers pass the start in seconds, the same unit getDateTimeFromTS receives
            // elsewhere.
            val startTS = intent.getLongExtra("new_event_start_ts", 0L)
            mEventStartDateTime = Formatter.getDateTimeFromTS(startTS)
            // An hour-long slot starting at 23:00 gets 59 minutes so it ends at 23:59 on the same
            // day. Otherwise the configured default duration is added.
            val addMinutes = if (intent.getBooleanExtra("new_event_set_hour_duration", false)) {
                if (mEventStartDateTime.hourOfDay == 23) 59 else 60
            } else {
                config.defaultDuration
            }

            mEventEndDateTime = mEventStartDateTime.plusMinutes(addMinutes)
        }
        // mEvent gets timestamps, reminder and type now; saveEvent overwrites them again from the
        // form.
        addDefValuesToNewEvent()
        // An empty string shows the placeholder text and leaves the attendee list empty.
        checkAttendees("")
    }

    /**
     * Reads the current DateTime fields, so it must run after the start and end are set. With
     * untouched defaults the reminder is -1, meaning none, with type 1.
     */
    private fun addDefValuesToNewEvent() {
        val startEndTS = getStartEndTimes()
        mEvent.apply {
            startTS = startEndTS.first
            endTS = startEndTS.second
            reminderMinutes = mReminderMinutes
            reminderType = mReminderType
            eventType = mEventTypeId
        }
    }

    /**
     * The placeholder text is visible only when there are no attendees. Parsing runs in the
     * background and appends to attendeesList, then the adapter is set on the UI thread.
     */
    private fun checkAttendees(attendees: String) {
        if (!attendees.isNullOrBlank()) {
            findViewById<TextView>(R.id.event_attendees_text).beGoneIf(true)
        } else {
            findViewById<TextView>(R.id.event_attendees_text).beGoneIf(false)
        }
        ensureBackgroundThread {
            updateAttendees(attendees)
            runOnUiThread {
                findViewById<ListviewDisk>(R.id.event_attendees_holder).adapter=MyListAttendeesAdapter(this@EventActivity, attendeesList)
            }
        }
    }

    /**
     * Parses iCalendar ATTENDEE lines, separated by CRLF, into Attendee objects and adds them to
     * attendeesList without clearing it. Each line is cut at ';' and every piece is tested in
     * order, the first match winning. For
     * ATTENDEE;CN=Ann;PARTSTAT=ACCEPTED;RSVP=TRUE:MAILTO:<email>, the name is Ann, isreply is
     * ACCEPTED and email is the text after the last colon. The last piece matches MailTo rather
     * than RSVP=TRUE, so rsvp keeps its default.
     */
    private fun updateAttendees(attendees: String) {
        val split = attendees.split("\r\n".toRegex())
        for (s in split) {
            val attendee = Attendee()
            if (s.isEmpty()) {
                continue
            }
            val split1 = s.split(";".toRegex())
            for (s1 in split1) {
                if (s1.equals("RSVP=FALSE", true)) {
                    attendee.rsvp = false
                    continue
                }
                if (s1.equals("RSVP=TRUE", true)) {
                    attendee.rsvp = true
                    continue
                }
                if (s1.equals("PARTSTAT=NEEDS-ACTION", true)) {
                    attendee.isreply = "NEEDS-ACTION"
                    continue
                }
                if (s1.equals("PARTSTAT=ACCEPTED", true)) {
                    attendee.isreply = "ACCEPTED"
                    continue
                }
                if (s1.equals("PARTSTAT=DECLINED", true)) {
                    attendee.isreply = "DECLINED"
                    continue
                }
                if (s1.equals("PARTSTAT=TENTATIVE", true)) {
                    attendee.isreply = "TENTATIVE"
                    continue
                }
                if (s1.contains("MailTo", true)) {
                    attendee.email = s1.substring(s1.lastIndexOf(':') + 1)
                    continue
                }
                if (s1.contains("ROLE=REQ-PARTICIPANT", true)) {
                    attendee.role = "REQ-PARTICIPANT"
                    continue
                }
                if (s1.contains("ROLE=CHAIR", true)) {
                    attendee.role = "CHAIR"
                    continue
                }
                // Any remaining piece containing CN in any case lands here. The text after the
                // first '=' becomes the name, or the email parsed so far when that text is empty.
                if (s1.contains("CN", true)) {
                    var split2 = s1.split("=")
                    if (!split2[1].isNullOrEmpty()) {
                        attendee.name = s1!!.split("=")[1]
                    } else {
                        attendee.name = attendee.email
                    }
                    continue
                }
            }
            attendeesList.add(attendee)
        }
    }


    /**
     * Values other than -1 and 0 are divided by 60 into minutes, so 900 becomes 15. -1, meaning
     * none, and 0 pass through unchanged.
     */
    private fun showReminder1Dialog() {
        showPickSecondsDialogHelper(mReminderMinutes, false, false, mIsAllDayEvent, null) {
            mReminderMinutes = if (it == -1 || it == 0) it else it / 60
            checkReminderTexts()
        }
    }

    private fun showRepeatIntervalDialog() {
        showEventRepeatIntervalDialog(mRepeatInterval) {
            setRepeatInterval(it)
        }
    }

    /**
     * Choosing an interval resets the rule. Weekly selects only the start's weekday, bit
     * 2^(day-1), so a Wednesday start (Joda day 3) gives 4. Monthly and yearly start at rule 1,
     * the same day.
     */
    private fun setRepeatInterval(interval: Int) {
        mRepeatInterval = interval
        updateRepetitionText()
        checkRepeatTexts(interval)

        when {
            mRepeatInterval.isXWeeklyRepetition() -> setRepeatRule(2.0.pow((mEventStartDateTime.dayOfWeek - 1).toDouble()).toInt())
            mRepeatInterval.isXMonthlyRepetition() -> setRepeatRule(1)
            mRepeatInterval.isXYearlyRepetition() -> setRepeatRule(1)
        }
    }

    /**
     * The limit row hides when the argument is 0. The rule row shows only for weekly, monthly or
     * yearly intervals.
     */
    private fun checkRepeatTexts(limit: Int) {
        findViewById<RelativeLayout>(R.id.event_repetition_limit_holder).beGoneIf(limit == 0)
        checkRepetitionLimitText()

        findViewById<RelativeLayout>(R.id.event_repetition_rule_holder).beVisibleIf(mRepeatInterval.isXWeeklyRepetition() || mRepeatInterval.isXMonthlyRepetition() || mRepeatInterval.isXYearlyRepetition())
        checkRepetitionRuleText()
    }

    private fun showRepetitionTypePicker() {
        hideKeyboard()
        // The picker receives the start in seconds, alongside the current limit.
        RepeatLimitTypePickerDialog(this, mRepeatLimit, Formatter.seconds(mEventStartDateTime)) {
            setRepeatLimit(it)
        }
    }

    private fun setRepeatLimit(limit: Long) {
        mRepeatLimit = limit
        checkRepetitionLimitText()
    }

    private fun checkRepetitionLimitText() {
        // Each branch sets the label as a side effect, and the branch's result becomes the value
        // text.
        findViewById<TextView>(R.id.event_repetition_limit).text = when {
            mRepeatLimit == 0L -> {
                findViewById<TextView>(R.id.event_repetition_limit_label).text = getString(R.string.repeat)
                resources.getString(R.string.forever)
            }
            mRepeatLimit > 0L -> {
                findViewById<TextView>(R.id.event_repetition_limit_label).text = getString(R.string.repeat_till)
                Formatter.getFullDate(applicationContext, Formatter.getDateTimeFromTS(mRepeatLimit))
            }
            else -> {
                findViewById<TextView>(R.id.event_repetition_limit_label).text = getString(R.string.repeat)
                "${-mRepeatLimit} ${getString(R.string.times)}"
            }
        }
    }

    private fun showRepetitionRuleDialog() {
        hideKeyboard()
        when {
            // Weekly rules use the day-mask dialog. Monthly and yearly rules use a radio list
            // built from the start date, so the offered rules change when the start changes.
            mRepeatInterval.isXWeeklyRepetition() -> RepeatRuleWeeklyDialog(this, mRepeatRule) { setRepeatRule(it) }
            mRepeatInterval.isXMonthlyRepetition() -> {
                val items = getAvailableMonthlyRepetitionRules()
                RadioGroupDialog(this, items, mRepeatRule) { setRepeatRule(it as Int) }
            }
            mRepeatInterval.isXYearlyRepetition() -> {
                val items = getAvailableYearlyRepetitionRules()
                RadioGroupDialog(this, items, mRepeatRule) { setRepeatRule(it as Int) }
            }
        }
    }

    /**
     * Rules 1 and 4 are always offered. Rule 2, the last weekday, appears only when the start lies
     * in the month's final seven days, and rule 3, the last day, only when the start is the
     * month's last day.
     */
    private fun getAvailableMonthlyRepetitionRules(): ArrayList<RadioItem> {
        val items = arrayListOf<RadioItem>()

        var item = RadioItem(1, getString(R.string.repeat_on_the_same_day_monthly))
        items.add(item)

        item = RadioItem(4, getRepeatXthDayString(true, 4))
        items.add(item)

        if (isLastWeekDayOfMonth()) {
            item = RadioItem(2, getRepeatXthDayString(true, 2))
            items.add(item)
        }

        if (isLastDayOfTheMonth()) {
            item = RadioItem(3, getString(R.string.repeat_on_the_last_day_monthly))
            items.add(item)
        }
        return items
    }

    /**
     * The yearly options follow the monthly ones but never offer rule 3, the last day.
     */
    private fun getAvailableYearlyRepetitionRules(): ArrayList<RadioItem> {
        val items = arrayListOf<RadioItem>()

        var item = RadioItem(1, getString(R.string.repeat_on_the_same_day_yearly))
        items.add(item)

        item = RadioItem(4, getRepeatXthDayInMonthString(true, 4))
        items.add(item)

        if (isLastWeekDayOfMonth()) {
            item = RadioItem(2, getRepeatXthDayInMonthString(true, 2))
            items.add(item)
        }
        return items
    }

    /**
     * Compares the start day with the month's maximum: 30 April counts as last, 30 May does not.
     */
    private fun isLastDayOfTheMonth(): Boolean {
        val day = mEventStartDateTime.dayOfMonth
        val isLastDayOfTheMonth = day == mEventStartDateTime.dayOfMonth().withMaximumValue().dayOfMonth
        return isLastDayOfTheMonth
    }

    /**
     * True when a week later falls in another month, that is when the start is in the month's
     * final seven days. 25 January qualifies because 1 February follows; 24 January does not.
     */
    private fun isLastWeekDayOfMonth(): Boolean {
        val month = mEventStartDateTime.monthOfYear
        val differentMonthAfterAWeek = month != mEventStartDateTime.plusDays(7).monthOfYear
        return differentMonthAfterAWeek
    }

    /**
     * Builds a prefix, an order and a weekday, such as every third Friday. includeBase uses the
     * longer picker prefix; otherwise the shorter every form is used for the row text. Gendered
     * string pairs are chosen by isMaleGender.
     */
    private fun getRepeatXthDayString(includeBase: Boolean, repeatRule: Int): String {
        val day = mEventStartDateTime.dayOfWeek

        val base = getBaseString(day)
        val order = getOrderString(repeatRule)
        val dayString = getDayString(day)
        return if (includeBase) {
            "$base $order $dayString"
        } else {
            val every = getString(if (isMaleGender(mEventStartDateTime.dayOfWeek)) R.string.every_m else R.string.every_f)
            "$every $order $dayString"
        }
    }

    /**
     * Joda days 1, 2, 4 and 5 (Monday, Tuesday, Thursday, Friday) select the _m strings, the rest
     * the _f strings.
     */
    private fun isMaleGender(day: Int) = day == 1 || day == 2 || day == 4 || day == 5

    private fun getBaseString(day: Int): String {
        return getString(if (isMaleGender(day)) R.string.repeat_every_m else R.string.repeat_every_f)
    }

    private fun getOrderString(repeatRule: Int): String {
        // Week of the month from the day number: day 15 gives (15 - 1) / 7 + 1 = 3, and days 29 to
        // 31 give 5. Rule 2 in the final week turns it into -1, which falls to the last strings.
        var order = (mEventStartDateTime.dayOfMonth - 1) / 7 + 1
        if (isLastWeekDayOfMonth() && repeatRule == 2) {
            order = -1
        }

        val isMale = isMaleGender(mEventStartDateTime.dayOfWeek)
        return getString(when (order) {
            1 -> if (isMale) R.string.first_m else R.string.first_f
            2 -> if (isMale) R.string.second_m else R.string.second_f
            3 -> if (isMale) R.string.third_m else R.string.third_f
            4 -> if (isMale) R.string.fourth_m else R.string.fourth_f
            5 -> if (isMale) R.string.fifth_m else R.string.fifth_f
            else -> if (isMale) R.string.last_m else R.string.last_f
        })
    }

    /**
     * Joda numbers Monday as 1, so 7, Sunday, reaches the else branch.
     */
    private fun getDayString(day: Int) = getString(when (day) {
        1 -> R.string.monday_alt
        2 -> R.string.tuesday_alt
        3 -> R.string.wednesday_alt
        4 -> R.string.thursday_alt
        5 -> R.string.friday_alt
        6 -> R.string.saturday_alt
        else -> R.string.sunday_alt
    })

    private fun getRepeatXthDayInMonthString(includeBase: Boolean, repeatRule: Int): String {
        val monthString = getRepeatXthDayString(includeBase, repeatRule)
        val months = resources.getStringArray(R.array.in_months)
        // Joda months start at 1 while the array starts at 0.
        val month = months[mEventStartDateTime.monthOfYear - 1]
        return "$monthString $month"
    }

    /**
     * Rule 0 means no day is selected, so repetition is switched off entirely.
     */
    private fun setRepeatRule(rule: Int) {
        mRepeatRule = rule
        checkRepetitionRuleText()

        if (rule == 0) {
            setRepeatInterval(0)
        }
    }

    private fun checkRepetitionRuleText() {
        when {
            mRepeatInterval.isXWeeklyRepetition() -> {
                // 127 has all seven weekday bits set, so it is shown as every day rather than as a
                // list of days.
                findViewById<TextView>(R.id.event_repetition_rule).text = if (mRepeatRule == 127) getString(R.string.every_day) else getSelectedDaysString(mRepeatRule)
            }
            mRepeatInterval.isXMonthlyRepetition() -> {
                // The label reads repeat for the weekday-ordinal rules 2 and 4 and repeat on for
                // the day-based ones.
                findViewById<TextView>(R.id.event_repetition_rule_label).text = getString(if (mRepeatRule == 4 || mRepeatRule == 2) R.string.repeat else R.string.repeat_on)
                findViewById<TextView>(R.id.event_repetition_rule).text = getMonthlyRepetitionRuleText()
            }
            mRepeatInterval.isXYearlyRepetition() -> {
                findViewById<TextView>(R.id.event_repetition_rule_label).text = getString(if (mRepeatRule == 4 || mRepeatRule == 2) R.string.repeat else R.string.repeat_on)
                findViewById<TextView>(R.id.event_repetition_rule).text = getYearlyRepetitionRuleText()
            }
        }
    }

    private fun getMonthlyRepetitionRuleText() = when (mRepeatRule) {
        1 -> getString(R.string.the_same_day)
        3 -> getString(R.string.the_last_day)
        else -> getRepeatXthDayString(false, mRepeatRule)
    }

    /**
     * Rule 1 is the same day; every other rule is shown as the nth weekday in the start's month.
     */
    private fun getYearlyRepetitionRuleText() = if (mRepeatRule == 1)
        getString(R.string.the_same_day)
    else
        getRepeatXthDayInMonthString(false, mRepeatRule)

    private fun checkReminderTexts() {
        updateReminder1Text()
        updateReminderTypeImages()
    }

    private fun updateReminder1Text() {
        findViewById<TextView>(R.id.event_reminder).text = getFormattedMinutes(mReminderMinutes)
    }

    private fun showReminderTypePicker(currentValue: Int, callback: (newValue: Int) -> Unit) {
        val items = arrayListOf(
            RadioItem(0, getString(R.string.notification)),
            RadioItem(1, getString(R.string.email))
        )

        RadioGroupDialog(this, items, currentValue) {
            callback(it as Int)
        }
    }

    private fun showAvailabilityPicker(currentValue: Int, callback: (newValue: Int) -> Unit) {
        val items = arrayListOf(
                RadioItem(0, getString(R.string.status_busy)),
                RadioItem(1, getString(R.string.status_free))
        )

        RadioGroupDialog(this, items, currentValue) {
            callback(it as Int)
        }
    }

    private fun updateReminderTypeImages() {
        val reminder = Reminder(mReminderMinutes, mReminderType)
        updateReminderTypeImage(findViewById<ImageView>(R.id.event_reminder_type), reminder)

    }

    /**
     * Hidden when there is no reminder. Type 0 shows a bell and any other type an email icon,
     * tinted in the configured text colour.
     */
    internal fun updateReminderTypeImage(image: ImageView, reminder: Reminder) {
        image.beVisibleIf(reminder.minutes != -1)
        val drawableId = if (reminder.type == 0) R.drawable.ic_bell_vector else R.drawable.ic_email_vector
        image.setImageDrawable(resources.getColoredDrawableWithColor(drawableId, config.textColor))
    }

    internal fun updateAvailabilityImage() {
        // Free (1) shows the available icon; every other value shows the occupied one.
        val drawableId = if (mAvailability == 1) R.drawable.ic_event_available else R.drawable.ic_event_occupied
        val drawable = resources.getColoredDrawableWithColor(drawableId, config.textColor)

        findViewById<ImageView>(R.id.event_availability_image).setImageDrawable(drawable)
    }

    internal fun updateAvailabilityText() {
        val availabilityStringId = if (mAvailability == 1) R.string.status_free else R.string.status_busy

        findViewById<TextView>(R.id.event_availability).text = getString(availabilityStringId)
    }

    private fun updateRepetitionText() {
        findViewById<TextView>(R.id.event_repetition).text = getRepetitionText(mRepeatInterval)
    }

    /**
     * Runs when the all-day switch changes. If the end lies before the start on the same day of
     * month and month, the end takes the start's time: start 14:00 and end 09:00 on 3 May become
     * an end of 14:00 on 3 May.
     */
    private fun resetTime() {
        if (mEventEndDateTime.isBefore(mEventStartDateTime)) {
            if (mEventStartDateTime.dayOfMonth().equals(mEventEndDateTime.dayOfMonth())) {
                if (mEventStartDateTime.monthOfYear().equals(mEventEndDateTime.monthOfYear())) {
                    mEventEndDateTime = mEventEndDateTime.withTime(mEventStartDateTime.hourOfDay, mEventStartDateTime.minuteOfHour, mEventStartDateTime.secondOfMinute, 0)
                    updateEndTimeText()
                    checkStartEndValidity()
                }
            }
        }
    }

    private fun toggleAllDay(isChecked: Boolean) {
        // Hides both time fields while all-day is on; the DateTimes keep their times.
        mIsAllDayEvent = isChecked
        hideKeyboard()
        findViewById<TextView>(R.id.event_start_time).beGoneIf(isChecked)
        findViewById<TextView>(R.id.event_end_time).beGoneIf(isChecked)
        resetTime()
    }

    private fun deleteEvent() {
        // Unsaved events have nothing to delete.
        if (mEvent.id == null) {
            return
        }
        // The dialog is told whether the event repeats, so it can offer occurrence choices.
        DeleteEventDialog(this, arrayListOf(mEvent.id!!), mEvent.repeatInterval > 0) {
            // 0: this occurrence, 1: this and the following ones, 2: the whole event
            ensureBackgroundThread(DeleteEventAction(it, this))
        }
    }

    private fun saveCurrentEvent() {
        ensureBackgroundThread {
            saveEvent()
        }
    }

    private fun saveEvent() {
        // saveEvent runs on a background thread, so the focus request goes through runOnUiThread.
        val titleText = findViewById<EditText>(R.id.event_title).value
        if (titleText.isEmpty()) {
            toast(R.string.title_empty)
            runOnUiThread() {
                findViewById<EditText>(R.id.event_title).requestFocus()
            }
            return
        }

        // Equal start and end pass; only an end before the start aborts.
        val (startTS, endTS) = getStartEndTimes()
        if (startTS > endTS) {
            toast(R.string.end_before_start)
            return
        }

        val wasRepeatable = mEvent.repeatInterval > 0
        val originalSource = mEvent.source
        // New events get the random UUID without dashes followed by the current milliseconds, 32
        // hex characters then the time digits. Existing events keep their id.
        val importId = if (mEvent.id != null) mEvent.importId
        else {
            val id = UUID.randomUUID().toString()
            id.replace("-", "", false) + System.currentTimeMillis()
        }
        val eventTypeId = mEventTypeId
        // The account email becomes the source. When it differs from the loaded source, the old
        // row is deleted and the event reinserted further down.
        val source = AccountManager.getInstance(this!!).defaultAccount.email!!

        val reminders = getReminders()
        // For a timed event, a reminder whose minutes are below -1 is removed. Absent indexes fall
        // back to 0 and are skipped. Removal runs from the highest index down so the lower indexes
        // stay valid.
        if (!findViewById<SwitchCompat>(R.id.event_all_day).isChecked) {
            if ((reminders.getOrNull(2)?.minutes ?: 0) < -1) {
                reminders.removeAt(2)
            }
            if ((reminders.getOrNull(1)?.minutes ?: 0) < -1) {
                reminders.removeAt(1)
            }
            if ((reminders.getOrNull(0)?.minutes ?: 0) < -1) {
                reminders.removeAt(0)
            }
        }

        // No reminder becomes minutes -1 with type 0, which also resets mReminderType to 0.
        val reminder1 = reminders.getOrNull(0) ?: Reminder(-1, 0)
        mReminderType = reminder1.type

        // Stored so later new events can reuse the same reminder.
        if (config.usePreviousEventReminders) {
            config.apply {
                lastEventReminderMinutes1 = reminder1.minutes
            }
        }

        // Computed before the organizer field is overwritten. An event with no organizer counts as
        // the user's own.
        val isOrganizer = mEvent.organizer.isNullOrBlank() || mEvent.organizer.contains(account.email)
        mEvent.apply {
            this.startTS = startTS
            this.endTS = endTS
            this.title = titleText
            description = findViewById<EditText>(R.id.event_description).value
            reminderMinutes = reminder1.minutes
            this.reminderType = mReminderType
            repeatInterval = mRepeatInterval
            this.importId = importId
            // Keeps an existing zone and otherwise falls back to the device default.
            timeZone = if (mEvent.timeZone.isEmpty()) {
                TimeZone.getDefault().id
            } else {
                mEvent.timeZone
            }
            flags = flags.addBitIf(findViewById<SwitchCompat>(R.id.event_all_day).isChecked, 1)
            // A non-repeating event always stores limit 0, whatever the picker last held.
            repeatLimit = if (repeatInterval == 0) 0L else mRepeatLimit
            repeatRule = mRepeatRule
            // The list, possibly changed by the search screen, is serialized back into CRLF lines.
            attendees = updataAttendeeString(attendeesList)!!
            // A save by the organizer marks the current account as organizer and sends the change
            // as a REQUEST. A save by an invitee keeps the organizer and sends a REPLY.
            if (isOrganizer) {
                organizer = "ORGANIZER;ROLE=CHAIR:MAILTO:" + account.email
            }
            this.eventType = eventTypeId
            lastUpdated = System.currentTimeMillis()
            this.source = source
            method = if (isOrganizer) "REQUEST" else "REPLY"
            location = findViewById<EditText>(R.id.event_location).value
            availability = mAvailability
        }

        // Saving under a different account's source deletes the old row. Clearing the id makes
        // storeEvent insert a fresh one.
        if (mEvent.id != null && originalSource != source) {
            eventsHelper.deleteEvent(mEvent.id!!, true)
            mEvent.id = null
        }

        storeEvent(wasRepeatable)
    }

    /**
     * Picks the write path. An existing event that repeated before and still repeats asks which
     * occurrences to change. An existing one with attendees asks about mail, and otherwise it is
     * updated. A new event with attendees asks about mail, otherwise it is inserted. Each direct
     * write finishes the screen in its callback.
     */
    private fun storeEvent(wasRepeatable: Boolean) {
        if (mEvent.id != null) {
            if (mRepeatInterval > 0 && wasRepeatable) {
                // storeEvent runs in the background, so dialogs are posted to the UI thread.
                runOnUiThread {
                    showEditRepeatingEventDialog()
                }
            } else {
                if (!mEvent.attendees.isNullOrBlank()) {
                    showSendMailUpdata()
                } else {
                    eventsHelper.updateEvent(mEvent,true){
                        if(!mEvent.attendees.isNullOrBlank()) {
                            CalDAVHelper.sendCalMail(account, mEvent, 1, this@EventActivity)
                        }
                        finish()
                    }
                }
            }
        } else {
            if (!mEvent.attendees.isNullOrBlank()) {
                showSendMail()
            } else {
                eventsHelper.insertEvent(mEvent, true,false){
                    finish()
                }
            }
        }
    }

    /**
     * Asks whether to notify the attendees of a new event. The positive button runs
     * SendMailInsertAction and the neutral one runs SkipInviteMail, each on a background thread
     * with this activity.
     */
    internal fun showSendMail(){
        runOnUiThread {
            var builder =  AlertDialog.Builder(this@EventActivity)
                    .setMessage("是否想邀请人发送邮件通知")
                    .setTitle("提示")
                    .setPositiveButton("确定") { dialog, which ->
                        ensureBackgroundThread(SendMailInsertAction(this@EventActivity))
                        dialog.dismiss()
                    }
                    .setNeutralButton("取消") { dialog, _ ->
                        ensureBackgroundThread(SkipInviteMail(this@EventActivity))
                        dialog.dismiss()
                    }.create()
            builder?.show()
        }
    }

    /**
     * The same prompt for an existing event, running SendInviteMailUpdate or SkipInviteMailUpdate.
     */
    private fun showSendMailUpdata() {
        runOnUiThread {
            var builder = AlertDialog.Builder(this@EventActivity)
                    .setMessage("是否想邀请人发送邮件通知")
                    .setTitle("提示")
                    .setPositiveButton("确定") { dialog, which ->
                        ensureBackgroundThread(SendInviteMailUpdate(this@EventActivity))
                        dialog.dismiss()
                    }
                    .setNeutralButton("取消") { dialog, _ ->
                        ensureBackgroundThread(SkipInviteMailUpdate(this@EventActivity))
                        dialog.dismiss()
                    }.create()
            builder?.show()
        }
    }
    private fun showEditRepeatingEventDialog() {
        // Each choice maps to one action run in the background with this activity; any other value
        // does nothing.
        EditRepeatingEventDialog(this) {
            when (it) {
                0 -> ensureBackgroundThread(RepeatingExceptionAction(this))
                1 -> ensureBackgroundThread(RepeatingLimitEditAction(this))
                2 -> ensureBackgroundThread(RepeatingUpdateAction(this))
            }
        }
    }


    private fun updateStartTexts() {
        updateStartDateText()
        updateStartTimeText()
    }

    /**
     * Each text update also recolours all four date and time views through checkStartEndValidity.
     */
    private fun updateStartDateText() {
        findViewById<TextView>(R.id.event_start_date).apply {
            text = Formatter.getDate(context.applicationContext, mEventStartDateTime)
            checkStartEndValidity()
        }
    }

    private fun updateStartTimeText() {
        findViewById<TextView>(R.id.event_start_time).apply {
            text = Formatter.getTime(context, mEventStartDateTime)
            checkStartEndValidity()
        }
    }

    private fun updateEndTexts() {
        updateEndDateText()
        updateEndTimeText()
    }

    private fun updateEndDateText() {
        findViewById<TextView>(R.id.event_end_date).apply {
            text = Formatter.getDate(context.applicationContext, mEventEndDateTime)
            checkStartEndValidity()
        }
    }

    private fun updateEndTimeText() {
        findViewById<TextView>(R.id.event_end_time).apply {
            text = Formatter.getTime(context, mEventEndDateTime)
            checkStartEndValidity()
        }
    }

    private fun updateTimeZoneText() {
        findViewById<TextView>(R.id.event_time_zone).apply {
            text = mEvent.timeZoneString
        }
    }

    private fun checkStartEndValidity() {
        // Red only when the start is after the end; equal times stay black.
        val textColor = if (mEventStartDateTime.isAfter(mEventEndDateTime)) {
            resources.getColor(R.color.red_text)
        } else {
            resources.getColor(R.color.black)
        }

        findViewById<TextView>(R.id.event_start_date).setTextColor(textColor)
        findViewById<TextView>(R.id.event_start_time).setTextColor(textColor)
        findViewById<TextView>(R.id.event_end_date).setTextColor(textColor)
        findViewById<TextView>(R.id.event_end_time).setTextColor(textColor)
    }

    private fun setupStartDate() {
        hideKeyboard()
        val textColor = config.backgroundColor.getContrastColor()
        // DatePicker months start at 0, hence monthOfYear - 1. firstDayOfWeek uses Calendar's
        // numbering, where 1 is Sunday and 2 is Monday.
        val dateSetListener = DatePickerDialog(this, mDialogTheme, startDateSetListener, mEventStartDateTime.year, mEventStartDateTime.monthOfYear - 1, mEventStartDateTime.dayOfMonth).apply {
            datePicker.firstDayOfWeek = if (config.isSundayFirst) 1 else 2
        }
        dateSetListener.show()
    }

    private fun setupStartTime() {
        hideKeyboard()
        // The picker's clock format follows the configured 24-hour setting.
        TimePickerDialog(this, mDialogTheme, startTimeSetListener, mEventStartDateTime.hourOfDay, mEventStartDateTime.minuteOfHour, config.use24HourFormat).show()
    }

    private fun setupEndDate() {
        hideKeyboard()
        val dateSetListener = DatePickerDialog(this, mDialogTheme, endDateSetListener, mEventEndDateTime.year, mEventEndDateTime.monthOfYear - 1, mEventEndDateTime.dayOfMonth).apply {
            datePicker.firstDayOfWeek = if (config.isSundayFirst) 1 else 2
        }
        dateSetListener.show()
    }

    private fun setupEndTime() {
        hideKeyboard()
        TimePickerDialog(this, mDialogTheme, endTimeSetListener, mEventEndDateTime.hourOfDay, mEventEndDateTime.minuteOfHour, config.use24HourFormat).show()
    }

    /**
     * Initialized when the activity is constructed; the setup methods pass them to the pickers.
     */
    private val startDateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
        dateSet(year, month, day, true)
    }

    private val startTimeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
        timeSet(hourOfDay, minute, true)
    }

    private val endDateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
        dateSet(year, month, day, false)
    }

    private val endTimeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
        timeSet(hourOfDay, minute, false)
    }

    /**
     * Changing the start keeps the duration: a 10:00–11:30 event is 5400 seconds long, so the end
     * moves to the new date at 11:30. Changing only the end may leave it before the start, and the
     * texts then turn red. The picker's month is zero-based, hence + 1.
     */
    private fun dateSet(year: Int, month: Int, day: Int, isStart: Boolean) {
        if (isStart) {
            val seconds = Formatter.seconds(mEventEndDateTime) - Formatter.seconds(mEventStartDateTime)
            mEventStartDateTime = mEventStartDateTime.withDate(year, month + 1, day)
            updateStartDateText()
            // Adapts a single-day weekly rule or a last-day rule to the new start date.
            checkRepeatRule()

            mEventEndDateTime = mEventStartDateTime.plusSeconds(seconds.toInt())
            updateEndTexts()
        } else {
            mEventEndDateTime = mEventEndDateTime.withDate(year, month + 1, day)
            updateEndDateText()
        }
    }

    private fun timeSet(hours: Int, minutes: Int, isStart: Boolean) {
        try {
            if (isStart) {
                // Changing the start time also shifts the end by the same duration, as dateSet
                // does for the date.
                val seconds = Formatter.seconds(mEventEndDateTime) - Formatter.seconds(mEventStartDateTime)
                mEventStartDateTime = mEventStartDateTime.withHourOfDay(hours).withMinuteOfHour(minutes)
                updateStartTimeText()
                mEventEndDateTime = mEventStartDateTime.plusSeconds(seconds.toInt())
                updateEndTexts()
            } else {
                mEventEndDateTime = mEventEndDateTime.withHourOfDay(hours).withMinuteOfHour(minutes)
                updateEndTimeText()
            }
        }catch (e: Exception){
            // Joda throws when the chosen local time does not exist in the zone, for example
            // inside a daylight-saving gap. The same minute is then retried one hour later, within
            // the same day.
            if (hours < 23) {
                // The retry stops at hour 23, so a failure that late in the day leaves the time
                // unchanged.
                timeSet(hours+1,minutes,isStart)
            }
        }
    }

    private fun toSearchUserAction() {
        // Hands the current list to SerarchActivity under datalsit; the result returns in
        // onActivityResult under 11111.
        val intent = Intent(this, SerarchActivity::class.java)
        intent.putExtra("datalsit",attendeesList as Serializable)
        startActivityForResult(intent, SEARCH_USER_INTENT)
    }

    private fun setupTimeZone() {
        Intent(this, SelectTimeZoneActivity::class.java).apply {
            // The picker receives the current zone to preselect it.
            putExtra("current_time_zone", mEvent.timeZoneString)
            startActivityForResult(this, SELECT_TIME_ZONE_INTENT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // A picked zone is written straight into mEvent and is used by getStartEndTimes on save.
        if (requestCode == SELECT_TIME_ZONE_INTENT && resultCode == Activity.RESULT_OK && resultData != null) {
            if (resultData.hasExtra("time_zone")) {
                val timeZone = resultData.getSerializableExtra("time_zone") as MyTimeZone
                mEvent.timeZone = timeZone.zoneName
                updateTimeZoneText()
            }
        }else if(requestCode == SEARCH_USER_INTENT && resultCode == Activity.RESULT_OK){
            // The search result replaces attendeesList entirely and the list view is rebound to
            // it.
            attendeesList = arrayListOf()
            attendeesList = resultData?.getSerializableExtra("11111") as ArrayList<Attendee>
            findViewById<ListviewDisk>(R.id.event_attendees_holder).adapter=MyListAttendeesAdapter(this@EventActivity, attendeesList)
            val attValue : StringBuffer = StringBuffer()
            for(i in 0..(attendeesList.size-1)){
                attValue.append(attendeesList.get(i).showName)
                attValue.append("\r\n")
            }
            findViewById<ListviewDisk>(R.id.event_attendees_holder).adapter=MyListAttendeesAdapter(this@EventActivity, attendeesList)
        }
        super.onActivityResult(requestCode, resultCode, resultData)
    }

    /**
     * Joins each attendee's toString with a CRLF after every entry. An empty list gives an empty
     * string, which storeEvent treats as no attendees.
     */
    private fun updataAttendeeString(mutableList: List<Attendee>): String? {
        val attValue = StringBuffer()
        for (i in 0 until (mutableList.size)) {
            attValue.append(mutableList.get(i).toString())
            attValue.append("\r\n")
        }
        return attValue.toString()
    }

    /**
     * A weekly rule with exactly one bit (1 to 64) follows the new start weekday, while a mask of
     * several days stays. A monthly or yearly last-day rule 3 falls back to 1 when the new start
     * is not the month's last day.
     */
    private fun checkRepeatRule() {
        if (mRepeatInterval.isXWeeklyRepetition()) {
            if (mRepeatRule in listOf(1, 2, 4, 8, 16, 32, 64)) {
                setRepeatRule(2.0.pow((mEventStartDateTime.dayOfWeek - 1).toDouble()).toInt())
            }
        } else if (mRepeatInterval.isXMonthlyRepetition() || mRepeatInterval.isXYearlyRepetition()) {
            if (mRepeatRule == 3 && !isLastDayOfTheMonth()) {
                mRepeatRule = 1
            }
            checkRepetitionRuleText()
        }
    }

    private fun updateIconColors() {
        // Every row icon is tinted the same black used for valid date texts.
        val color = resources.getColor(R.color.black)
        arrayListOf(
            findViewById<ImageView>(R.id.event_time_image),
            findViewById<ImageView>(R.id.event_time_zone_image),
            findViewById<ImageView>(R.id.event_repetition_image),
            findViewById<ImageView>(R.id.event_reminder_image),
            findViewById<ImageView>(R.id.event_type_image),
            findViewById<ImageView>(R.id.event_caldav_calendar_image),
            findViewById<ImageView>(R.id.event_reminder_type),
            findViewById<ImageView>(R.id.event_attendees_image),
            findViewById<ImageView>(R.id.event_availability_image)
        ).forEach {
            it.applyColorFilter(color)
        }
    }
}
