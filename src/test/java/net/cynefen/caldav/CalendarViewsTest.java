/*
 * Checks the calendar's stored occurrences and its views under Robolectric. Each test starts in
 * UTC with an empty events table. The helpers build iCalendar text, import it under event type 1,
 * and read occurrences in a range back as "title yyyyMMdd HH:mm" strings. The view tests either
 * host a week fragment in a bare activity, or sign in to the main screen against local CalDAV,
 * mail and vendor servers. They then poll the main looper until the expected event text is shown.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.caldav.database.EventsDatabase;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.IcsImporter;
import net.cynefen.caldav.ui.fragment.DayWeekFragmentsHolder;
import net.cynefen.caldav.ui.fragment.MonthFragmentsHolder;
import net.cynefen.caldav.ui.fragment.WeekFragmentsHolder;
import net.cynefen.caldav.utils.ContextKt;
import net.cynefen.lcaldav.R;
import net.cynefen.ui.activity.LoginTest;
import net.cynefen.ui.activity.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import caldav.CalDavServer;
import mail.MailServer;
import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {

    /**
     * One application context, shared by the importer, the events database and the view lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void utc() {
        // Both the java.util and the Joda defaults are set, so the Z times in the test data read
        // as the same clock times in starts() and ts().
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // the store is one per process and outlives other tests' applications
        EventsDatabase.Companion.getInstance(context).getWritableDatabase().execSQL("DELETE FROM events");
    }

    /**
     * Wraps the given VEVENT blocks in one VCALENDAR with CRLF line ends; with no arguments it
     * gives a calendar that holds no event.
     */
    private static String calendar(String... vevents) {
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + String.join("", vevents) + "END:VCALENDAR\r\n";
    }

    /**
     * Imports the text as UTF-8 bytes under event type 1, going through the same importer path a
     * real file would take.
     */
    private void store(String... vevents) {
        new IcsImporter(context).importStringEvents(new ByteArrayInputStream(calendar(vevents).getBytes(StandardCharsets.UTF_8)), 1);
    }

    /**
     * The extra text is placed verbatim between SUMMARY and END:VEVENT, so it must be empty or end
     * in CRLF, as the RRULE and EXDATE strings below do; DTSTAMP is fixed.
     */
    private static String vevent(String uid, String title, String start, String end, String extra) {
        return "BEGIN:VEVENT\r\nUID:" + uid + "\r\nDTSTAMP:20250101T000000Z\r\nDTSTART:" + start + "\r\nDTEND:" + end
                + "\r\nSUMMARY:" + title + "\r\n" + extra + "END:VEVENT\r\n";
    }

    /**
     * The bounds are in epoch seconds, and getStartTS is also seconds, hence the times 1000 for
     * Joda; formatting uses the default zone, so the strings depend on the zone set for the test.
     */
    private List<String> starts(long from, long to) {
        List<String> starts = new ArrayList<>();
        for (Event e : ContextKt.getEventsDB(context).getEventsFromTo(from, to)) {
            starts.add(e.getTitle() + " " + new DateTime(e.getStartTS() * 1000L).toString("yyyyMMdd HH:mm"));
        }
        return starts;
    }

    /**
     * Midnight of the given day in the default zone, in seconds; in UTC, ts(2024, 2, 1) is the
     * first instant of February.
     */
    private static long ts(int y, int m, int d) {
        return new DateTime(y, m, d, 0, 0).getMillis() / 1000L;
    }

    @Test
    public void repeatingEventsGiveTheirOccurrencesInTheRange() {
        // The weekly rule with COUNT=5 from Monday the 1st yields the 1st, 3rd, 8th, 10th and
        // 15th; EXDATE removes the 3rd, which leaves four standups in January.
        store(vevent("w1", "Standup", "20240101T090000Z", "20240101T091500Z", "RRULE:FREQ=WEEKLY;BYDAY=MO,WE;COUNT=5\r\nEXDATE:20240103T090000Z\r\n"),
                vevent("m1", "Report", "20240131T100000Z", "20240131T110000Z", "RRULE:FREQ=MONTHLY;BYMONTHDAY=-1\r\n"),
                vevent("o1", "Once", "20240110T120000Z", "20240110T130000Z", ""));

        // the count takes in the excluded 3 January; the monthly event is on every month's last day
        List<String> january = starts(ts(2024, 1, 1), ts(2024, 2, 1));
        // On the 10th the 09:00 standup comes before the 12:00 one-off event, so the expected list
        // is in start-time order across events.
        assertEquals(List.of("Standup 20240101 09:00", "Standup 20240108 09:00", "Standup 20240110 09:00", "Once 20240110 12:00",
                "Standup 20240115 09:00", "Report 20240131 10:00"), january);
        // By February the weekly count is used up, and BYMONTHDAY=-1 gives 29 February in the leap
        // year and 31 March; the end bound of 1 April leaves April out.
        assertEquals(List.of("Report 20240229 10:00", "Report 20240331 10:00"), starts(ts(2024, 2, 1), ts(2024, 4, 1)));
    }

    @Test
    public void weekViewPlacesAnEventInItsDay() throws Exception {
        store(vevent("p1", "Planning", "20250108T100000Z", "20250108T110000Z", ""));
        // A bare FragmentActivity hosts the fragment, so the week view is tested apart from the
        // main screen.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeekFragmentsHolder holder = new WeekFragmentsHolder();
        Bundle arguments = new Bundle();
        // The holder works out its week from this mid-day Wednesday time.
        arguments.putString("week_start_date_time", "2025-01-08T12:00:00.000Z");
        holder.setArguments(arguments);
        // commitNow creates the fragment's view before it is searched.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, holder).commitNow();

        TextView event = shown(holder.getView(), "Planning");
        assertNotNull(event);
        // en-US weeks start on Sunday (5 January), so Wednesday is the fourth column
        assertEquals("5 January 2025", ((TextView) holder.getView().findViewById(R.id.week_holder_title)).getText().toString());
        // Three parent hops lead from the event's text to its day column, so this depends on the
        // column layout's nesting.
        View column = (View) event.getParent().getParent().getParent();
        LinearLayout columns = (LinearLayout) column.getParent();
        assertEquals(R.id.week_columns, columns.getId());
        // Index 3, counting the Sunday column as 0, is Wednesday.
        assertEquals(3, columns.indexOfChild(column));
    }

    @Test
    public void aWeekStartingOnTheDayTheClocksGoForwardIsShown() throws Exception {
        // Only this test switches to Berlin; the @Before method puts UTC back for the next test.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        // Sunday 29 March 2026 has no 02:00 in Berlin
        store(vevent("b1", "Brunch", "20260329T080000Z", "20260329T090000Z", ""));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeekFragmentsHolder holder = new WeekFragmentsHolder();
        Bundle arguments = new Bundle();
        // The +02:00 offset is the summer offset that the day ends in.
        arguments.putString("week_start_date_time", "2026-03-29T12:00:00.000+02:00");
        holder.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, holder).commitNow();
        TextView event = shown(holder.getView(), "Brunch");
        assertNotNull(event);

        // the Sunday's cell of the skipped hour opens a new event at 03:00
        ViewGroup column = (ViewGroup) event.getParent().getParent().getParent();
        ((ViewGroup) column.getChildAt(0)).getChildAt(2).performClick();
        // Joda computes the expected start in the Berlin zone; getLongExtra defaults to 0 when the
        // started intent lacks the extra, which fails the comparison.
        assertEquals(new DateTime(2026, 3, 29, 3, 0).getMillis() / 1000L,
                shadowOf(activity).getNextStartedActivity().getLongExtra("new_event_start_ts", 0));
    }

    @Test
    public void toolbarMenuSwitchesDayWeekMonthAndBackShowingTheSyncedEvents() throws Exception {
        // Today's date in UTC, so both events fall on the day that the tab shows first, whatever
        // day the test runs.
        String today = new DateTime().toString("yyyyMMdd");
        // The vendor server must listen on the port of the default mail config's server URL for
        // the test domain, which is where the app connects.
        int port = URI.create(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl).getPort();
        // Try-with-resources closes the three servers in reverse order, even when an assertion
        // fails.
        try (CalDavServer server = new CalDavServer("cal@umail.test", "pw"); MailServer mail = LoginTest.startMail();
             VendorServer vendor = new VendorServer(port, mail)) {
            // Each resource sits under the calendar collection path and holds one event.
            server.resources.put(CalDavServer.CALENDAR + "s1", calendar(vevent("s1", "Standup", today + "T090000Z", today + "T091500Z", "")));
            server.resources.put(CalDavServer.CALENDAR + "b1", calendar(vevent("b1", "Budget talk", today + "T110000Z", today + "T120000Z", "")));
            mail.addUser("cal@umail.test", "pw");
            vendor.addUser("cal@umail.test", "Cal", false, true, false, false);
            vendor.addServer("caldav", server.baseUrl());
            Intent signedIn = LoginTest.signIn(vendor, "cal@umail.test");
            AccountManager manager = AccountManager.getInstance(context);
            // Saves the tab order string that the footer is built from; the click on footer child
            // 1 below relies on it.
            manager.getDefaultAccount().saveMainTabMenuShowOrder("sl");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
            MainActivity main = controller.get();
            // Waits up to 150 × 20 ms for the sign-in sync to store both events; the range from 0
            // to Long.MAX_VALUE / 2 takes in every stored event.
            for (int i = 0; i < 150 && starts(0, Long.MAX_VALUE / 2).size() < 2; i++) {
                Thread.sleep(20);
            }

            ((ViewGroup) main.findViewById(cnpc.com.cn.umail.R.id.main_footer)).getChildAt(1).performClick();
            // The calendar tab's first view must already show the synced morning event.
            assertNotNull(shown(main.findViewById(R.id.fragments_holder), "Standup"));
            // each choice puts its view in the tab, showing the stored events
            int[] choices = {R.string.weekly_view, R.string.monthly_view, R.string.dayly_view};
            // The expected fragment classes, in the same order as the menu choices above.
            Class<?>[] views = {WeekFragmentsHolder.class, MonthFragmentsHolder.class, DayWeekFragmentsHolder.class};
            for (int i = 0; i < choices.length; i++) {
                main.findViewById(com.pelvora.push.R.id.layout_toolbar_menu_folder).performClick();
                find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(choices[i])).performClick();
                // The day view (i == 2) is checked for the 09:00 event, and the week and month
                // views for the 11:00 one.
                assertNotNull(shown(main.findViewById(R.id.fragments_holder), i == 2 ? "Standup" : "Budget talk"));
                // The fragment in the holder container must be of the class that was just chosen.
                assertEquals(views[i], main.getSupportFragmentManager().findFragmentById(R.id.fragments_holder).getClass());
            }
            // The activity goes through its whole teardown before its account is deleted.
            controller.pause().stop().destroy();
            manager.deleteAccount(manager.getAccountByEmail("cal@umail.test"));
        }
    }

    /** The shown text view with this text under root, once the views have loaded (at most 2 s). */
    private static TextView shown(View root, String text) throws InterruptedException {
        // Idles the main looper before each check, so posted view work runs; after 100 tries of 20
        // ms it returns null, which the callers' assertNotNull turns into a failure.
        TextView found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            found = find(root, text);
        }
        return found;
    }

    /**
     * Depth-first, returning the first match in child order; the text must match whole, and
     * isShown leaves out views that are hidden or sit under a hidden parent.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
