/*
 * Drives the event editing screen end to end under Robolectric against a local CalDAV server.
 * signIn adds a default account on that server and sets the CalDAV base path. open starts
 * EventActivity with the given extras and waits until its title is filled in. await pumps the main
 * looper while background work stores events locally and PUTs or DELETEs them on the server. Each
 * test first empties the events table, then checks both the database and the server's resources
 * map after creating, editing, splitting or deleting events.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.caldav.database.EventsDatabase;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.entity.EventType;
import net.cynefen.caldav.network.ProtocolCalDAV;
import net.cynefen.caldav.ui.activity.EventActivity;
import net.cynefen.caldav.utils.ContextKt;
import net.cynefen.lcaldav.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import caldav.CalDavServer;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /**
     * Seconds in a week, used to step through weekly occurrences and to put them in week buckets
     * in weeks().
     */
    private static final long WEEK = 7 * 86400L;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper while the screen's background threads work: until the condition holds or 3 s are over. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so it returns at once if already true; after
        // 150 tries of 20 ms it returns without failing, and the assertions that follow catch a
        // timeout.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Activity open(Intent intent) throws Exception {
        // setClass aims the caller's bare intent at the activity; setup runs create, start and
        // resume.
        Activity activity = Robolectric.buildActivity(EventActivity.class, intent.setClass(context, EventActivity.class)).setup().get();
        TextView screenTitle = activity.findViewById(R.id.add_event_title);
        // A non-empty screen title marks the screen as loaded, both for a new event and for an
        // edit.
        await(() -> screenTitle.getText().length() > 0);
        return activity;
    }

    private List<Event> stored() {
        // The whole time range, so every stored event is returned.
        return ContextKt.getEventsDB(context).getEventsFromTo(0, Long.MAX_VALUE / 2);
    }

    @Test
    public void createsEditsAndDeletesAnEvent() throws Exception {
        // The events table is one per process, so it is emptied before counting rows.
        EventsDatabase.Companion.getInstance(context).getWritableDatabase().execSQL("DELETE FROM events");
        try (CalDavServer server = new CalDavServer("eve@cal.test", "secret")) {
            // The returned account is the manager's stored copy, so its id is the one used as the
            // calendar type's id below.
            Account stored = signIn(server, "eve@cal.test");
            // the account's calendar, as a sync stores it
            ContextKt.getEventTypesDB(context).insertOrUpdate(new EventType((long) stored.getId(), "eve@cal.test", 0, stored.getId(), "", "eve@cal.test"));

            // a new one-hour event at the picked start: stored and PUT under its importId
            long start = 1767261600L; // 2026-01-01 10:00 UTC
            // With the hour-duration flag the end becomes start + 3600, which is checked below.
            Activity create = open(new Intent().putExtra("new_event_start_ts", start).putExtra("new_event_set_hour_duration", true));
            ((EditText) create.findViewById(R.id.event_title)).setText("Planning");
            create.findViewById(R.id.add_event_sure).performClick();
            // Waits for both sides, since the local store and the PUT may finish in either order.
            await(() -> stored().size() == 1 && server.resources.size() == 1);
            Event event = stored().get(0);
            assertEquals("Planning", event.getTitle());
            assertEquals(start, event.getStartTS());
            assertEquals(start + 3600, event.getEndTS());
            // The server path is the collection plus the event's importId, so the importId doubles
            // as the resource name.
            String path = CalDavServer.CALENDAR + event.getImportId();
            assertTrue(server.resources.get(path).contains("SUMMARY:Planning"));
            // A successful save finishes the screen.
            await(create::isFinishing);
            assertTrue(create.isFinishing());

            // edit: the new title is stored and PUT again
            Activity edit = open(new Intent().putExtra("event_id", event.getId()));
            ((EditText) edit.findViewById(R.id.event_title)).setText("Planning, room 2");
            edit.findViewById(R.id.add_event_sure).performClick();
            // iCalendar TEXT values escape a comma as backslash-comma, so the server copy holds
            // the escaped form while the local title keeps the plain comma.
            await(() -> server.resources.get(path).contains("SUMMARY:Planning\\, room 2"));
            assertTrue(server.resources.get(path).contains("SUMMARY:Planning\\, room 2"));
            assertEquals("Planning, room 2", ContextKt.getEventsDB(context).getEventWithImportId(event.getImportId()).getTitle());

            // delete, confirmed in the dialog: gone here and on the server
            Activity delete = open(new Intent().putExtra("event_id", ContextKt.getEventsDB(context).getEventWithImportId(event.getImportId()).getId()));
            // Delete asks for confirmation first; the positive button confirms it.
            delete.findViewById(R.id.add_event_del).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Both removals are awaited, since they may finish in either order.
            await(() -> stored().isEmpty() && !server.resources.containsKey(path));
            assertTrue(stored().isEmpty());
            assertNull(server.resources.get(path));
            // Removes the account that this test added.
            AccountManager.getInstance(context).deleteAccount(stored);
        }
    }

    /** The default account, on the stand-in's calendar. */
    private Account signIn(CalDavServer server, String email) {
        // A fresh account with CalDAV on and its server config pointing at the local server.
        Account account = new Account(context, email);
        account.setPassword("secret");
        account.setHas_caldav(true);
        ServerConfig config = new ServerConfig();
        config.setCaldav(server.baseUrl());
        account.setConfig(config);
        AccountManager manager = AccountManager.getInstance(context);
        manager.addAccount(account);
        // The default is set from the account the manager has stored, not from the local object.
        manager.setDefaultAccount(manager.getAccountByEmail(email));
        // The protocol's base path is the collection where the server keys its resources, which
        // makes paths match CalDavServer.CALENDAR plus importId.
        ProtocolCalDAV.getInstance().setBaseCalDavPath(server.baseUrl() + CalDavServer.CALENDAR);
        return manager.getDefaultAccount();
    }

    /** The titles of the occurrences in the first five weeks from start, each with its week. */
    private List<String> weeks(long start) {
        List<String> occurrences = new ArrayList<>();
        for (Event e : ContextKt.getEventsDB(context).getEventsFromTo(start, start + 5 * WEEK)) {
            // The bucket is whole weeks since start; for example an occurrence at start + 3 * WEEK
            // + 3600 gives "@3".
            occurrences.add(e.getTitle() + " @" + (e.getStartTS() - start) / WEEK);
        }
        return occurrences;
    }

    /** Opens the occurrence as the calendar views do, retitles it and saves it with the choice asked for. */
    private void editOccurrence(long id, long occurrenceTS, String title, int choice) throws Exception {
        // The occurrence time tells the screen which occurrence of the series was opened.
        Activity edit = open(new Intent().putExtra("event_id", id).putExtra("event_occurrence_ts", occurrenceTS));
        ((EditText) edit.findViewById(R.id.event_title)).setText(title);
        edit.findViewById(R.id.add_event_sure).performClick();
        // Saving a repeating event asks how far the change goes, so the dialog must be showing
        // before an item is clicked.
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        // only this / this and the following / all
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
        // The chosen save finishes the screen.
        await(edit::isFinishing);
    }

    @Test
    public void editsOneTheFollowingOrAllOccurrencesOfAWeeklyEventAndDeletesTheSeries() throws Exception {
        EventsDatabase.Companion.getInstance(context).getWritableDatabase().execSQL("DELETE FROM events");
        try (CalDavServer server = new CalDavServer("wes@cal.test", "secret")) {
            // no calendar type stored for the account
            Account account = signIn(server, "wes@cal.test");
            long start = 1767268800L; // 2026-01-01 12:00 UTC
            Activity create = open(new Intent().putExtra("new_event_start_ts", start).putExtra("new_event_set_hour_duration", true));
            ((EditText) create.findViewById(R.id.event_title)).setText("Weekly sync");
            // Opens the repetition picker.
            create.findViewById(R.id.event_repetition).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // weekly
            create.findViewById(R.id.add_event_sure).performClick();
            // Only the server count is awaited here; the series row is then read by its start.
            await(() -> server.resources.size() == 1);
            // A one-second range at the first start picks out the series row.
            Event series = ContextKt.getEventsDB(context).getEventsFromTo(start, start + 1).get(0);
            String path = CalDavServer.CALENDAR + series.getImportId();
            assertTrue(server.resources.get(path).contains("RRULE:FREQ=WEEKLY"));

            // only week 2: taken out of the series, stored and PUT as an event of its own
            editOccurrence(series.getId(), start + WEEK, "Week 2 sync", 0);
            // Two resources: the series, now with an EXDATE, and the split-off event.
            await(() -> server.resources.size() == 2 && server.resources.get(path).contains("EXDATE"));
            // Week 1 is now the separate event, and the series still covers the other four weeks.
            assertEquals(List.of("Weekly sync @0", "Week 2 sync @1", "Weekly sync @2", "Weekly sync @3", "Weekly sync @4"), weeks(start));
            // The series keeps its first start, and its EXDATE is the week-2 start in UTC.
            assertTrue(server.resources.get(path).contains("DTSTART:20260101T120000Z") && server.resources.get(path).contains("EXDATE:20260108T120000Z"));
            assertTrue(server.resources.values().stream().anyMatch(ics -> ics.contains("SUMMARY:Week 2 sync") && !ics.contains("RRULE")));

            // all, opened on week 3: the series keeps its first start
            editOccurrence(series.getId(), start + 2 * WEEK, "Team sync", 2);
            await(() -> server.resources.get(path).contains("SUMMARY:Team sync"));
            // The week-2 event keeps its own title, since it no longer belongs to the series.
            assertEquals(List.of("Team sync @0", "Week 2 sync @1", "Team sync @2", "Team sync @3", "Team sync @4"), weeks(start));
            // No UNTIL yet, so the series still has no end.
            assertTrue(server.resources.get(path).contains("DTSTART:20260101T120000Z") && !server.resources.get(path).contains("UNTIL"));

            // week 4 and the following: the series ends before it, a new one goes on from it
            editOccurrence(series.getId(), start + 3 * WEEK, "Team sync, room 2", 1);
            // A third resource, the new series, appears once the old one is given an end.
            await(() -> server.resources.size() == 3 && server.resources.get(path).contains("UNTIL"));
            // Weeks 3 and 4 now come from the new series under the new title.
            assertEquals(List.of("Team sync @0", "Week 2 sync @1", "Team sync @2", "Team sync, room 2 @3", "Team sync, room 2 @4"), weeks(start));
            // UNTIL is one second before the week-4 start (12:00:00 becomes 11:59:59 that day), so
            // week 4 falls outside the old series.
            assertTrue(server.resources.get(path).contains("UNTIL=20260122T115959Z"));

            // deleting all occurrences removes the series here and on the server
            Activity delete = open(new Intent().putExtra("event_id", series.getId()).putExtra("event_occurrence_ts", start));
            // On a repeating event, delete asks the same three-way question as save.
            delete.findViewById(R.id.add_event_del).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
            // Only the series' resource is awaited; the split-off event and the new series stay.
            await(() -> !server.resources.containsKey(path));
            assertNull(server.resources.get(path));
            // Only the events stored on their own remain: the single week-2 event and the series
            // made from week 4.
            assertEquals(List.of("Week 2 sync @1", "Team sync, room 2 @3", "Team sync, room 2 @4"), weeks(start));
            AccountManager.getInstance(context).deleteAccount(account);
        }
    }

    @Test
    public void anAllDayEventStaysAllDayWhenEditedAgain() throws Exception {
        // Emptied so that stored() sees only this test's event.
        EventsDatabase.Companion.getInstance(context).getWritableDatabase().execSQL("DELETE FROM events");
        try (CalDavServer server = new CalDavServer("ada@cal.test", "secret")) {
            Account account = signIn(server, "ada@cal.test");
            // Midnight, as an all-day event starts.
            long start = 1767225600L; // 2026-01-01 00:00 UTC
            Activity create = open(new Intent().putExtra("new_event_start_ts", start).putExtra("new_event_set_hour_duration", true));
            ((EditText) create.findViewById(R.id.event_title)).setText("Offsite");
            ((SwitchCompat) create.findViewById(R.id.event_all_day)).setChecked(true);
            create.findViewById(R.id.add_event_sure).performClick();
            await(() -> stored().size() == 1 && server.resources.size() == 1);
            Event event = stored().get(0);
            // The test reads the lowest flag bit as all-day.
            assertEquals(1, event.getFlags() & 1);

            Activity edit = open(new Intent().putExtra("event_id", event.getId()));
            // The switch is restored from the stored flag when the event is opened again.
            assertTrue(((SwitchCompat) edit.findViewById(R.id.event_all_day)).isChecked());
            ((EditText) edit.findViewById(R.id.event_title)).setText("Offsite, day 1");
            edit.findViewById(R.id.add_event_sure).performClick();
            // Waits on the local title, as this test checks only the database.
            await(() -> "Offsite, day 1".equals(ContextKt.getEventsDB(context).getEventWithImportId(event.getImportId()).getTitle()));
            Event edited = ContextKt.getEventsDB(context).getEventWithImportId(event.getImportId());
            assertEquals("Offsite, day 1", edited.getTitle());
            // The flag survives the second save.
            assertEquals(1, edited.getFlags() & 1);
            AccountManager.getInstance(context).deleteAccount(account);
        }
    }
}
