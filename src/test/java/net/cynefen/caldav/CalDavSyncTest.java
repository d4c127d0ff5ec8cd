/*
 * Runs a CalDAV round trip against an in-process CalDAV server. CalDavDownload discovers the
 * calendar and stores its events in the local events database. Inserting and then deleting an
 * event through EventsHelper must create and then remove it on the server. The account is
 * registered as default, with caldav on and the server's base URL in its config.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.CalDavDownload;
import net.cynefen.caldav.helpers.EventsHelper;
import net.cynefen.caldav.helpers.IcsImporter;
import net.cynefen.caldav.network.ProtocolCalDAV;
import net.cynefen.caldav.utils.ContextKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import caldav.CalDavServer;

@RunWith(RobolectricTestRunner.class)
public class CalDavSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a one-event iCalendar text with CRLF line ends: uid becomes the UID, title the
     * SUMMARY, and the times are fixed.
     */
    private static String ics(String uid, String title) {
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:20250101T000000Z\r\nDTSTART:20250301T100000Z\r\nDTEND:20250301T110000Z\r\nSUMMARY:" + title
                + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /** Waits for the sync threads: until the condition holds or two seconds are over. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 rounds of 20 ms without touching the looper and returns silently on
        // timeout; the assertion after each call reports a failure.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void syncStoresServerEventsThenPutsAndDeletesALocalOne() throws Exception {
        try (CalDavServer server = new CalDavServer("ann@cal.test", "secret")) {
            // The server's resources map a path to its iCalendar text, seeded here with one event.
            server.resources.put(CalDavServer.CALENDAR + "srv-1", ics("srv-1", "From the server"));
            Account account = new Account(context, "ann@cal.test");
            account.setPassword("secret");
            account.setHas_caldav(true);
            ServerConfig config = new ServerConfig();
            config.setCaldav(server.baseUrl());
            account.setConfig(config);
            AccountManager manager = AccountManager.getInstance(context);
            manager.addAccount(account);
            manager.setDefaultAccount(manager.getAccountByEmail("ann@cal.test"));
            GlobalConstants.BASE_WEBDAV_URL = null;

            // discovery finds the calendar, then its events are fetched and stored
            new CalDavDownload(context).run();
            // The discovered calendar path is the base URL followed by the calendar path.
            assertEquals(server.baseUrl() + CalDavServer.CALENDAR, ProtocolCalDAV.getInstance().getBaseCalDavPath());
            await(() -> ContextKt.getEventsDB(context).getEventWithImportId("srv-1") != null);
            assertEquals("From the server", ContextKt.getEventsDB(context).getEventWithImportId("srv-1").getTitle());

            // a new event is stored and PUT under its UID
            Event event = new IcsImporter(context).importStringReturnEvents(
                    new ByteArrayInputStream(ics("new-1", "Lunch").getBytes(StandardCharsets.UTF_8)), 0);
            EventsHelper helper = new EventsHelper(context);
            // Inserting the imported event must upload it under the calendar path plus its UID,
            // here "new-1".
            helper.insertEvent(event, true, false, null);
            String path = CalDavServer.CALENDAR + "new-1";
            await(() -> server.resources.containsKey(path));
            assertTrue(server.resources.get(path).contains("SUMMARY:Lunch"));

            // deleting it removes it here and on the server
            helper.deleteEvent(event.getId(), true);
            await(() -> !server.resources.containsKey(path));
            // Asserted again because await does not fail on timeout.
            assertTrue(!server.resources.containsKey(path));
            assertNull(ContextKt.getEventsDB(context).getEventWithImportId("new-1"));
            // the account store is one per process: leave it as found
            manager.deleteAccount(manager.getAccountByEmail("ann@cal.test"));
        }
    }
}
