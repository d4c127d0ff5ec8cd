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

import java.util.List;
import java.util.concurrent.Callable;

import caldav.CalDavServer;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper while the screen's background threads work: until the condition holds or 3 s are over. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(EventActivity.class, intent.setClass(context, EventActivity.class)).setup().get();
        TextView screenTitle = activity.findViewById(R.id.add_event_title);
        await(() -> screenTitle.getText().length() > 0);
        return activity;
    }

    private List<Event> stored() {
        return ContextKt.getEventsDB(context).getEventsFromTo(0, Long.MAX_VALUE / 2);
    }

    @Test
    public void createsEditsAndDeletesAnEvent() throws Exception {
        EventsDatabase.Companion.getInstance(context).getWritableDatabase().execSQL("DELETE FROM events");
        try (CalDavServer server = new CalDavServer("eve@cal.test", "secret")) {
            Account account = new Account(context, "eve@cal.test");
            account.setPassword("secret");
            account.setHas_caldav(true);
            ServerConfig config = new ServerConfig();
            config.setCaldav(server.baseUrl());
            account.setConfig(config);
            AccountManager manager = AccountManager.getInstance(context);
            manager.addAccount(account);
            manager.setDefaultAccount(manager.getAccountByEmail("eve@cal.test"));
            // the account's calendar, as a sync stores it
            Account stored = manager.getDefaultAccount();
            ContextKt.getEventTypesDB(context).insertOrUpdate(new EventType((long) stored.getId(), "eve@cal.test", 0, stored.getId(), "", "eve@cal.test"));
            ProtocolCalDAV.getInstance().setBaseCalDavPath(server.baseUrl() + CalDavServer.CALENDAR);

            // a new one-hour event at the picked start: stored and PUT under its importId
            long start = 1767261600L; // 2026-01-01 10:00 UTC
            Activity create = open(new Intent().putExtra("new_event_start_ts", start).putExtra("new_event_set_hour_duration", true));
            ((EditText) create.findViewById(R.id.event_title)).setText("Planning");
            create.findViewById(R.id.add_event_sure).performClick();
            await(() -> stored().size() == 1 && server.resources.size() == 1);
            Event event = stored().get(0);
            assertEquals("Planning", event.getTitle());
            assertEquals(start, event.getStartTS());
            assertEquals(start + 3600, event.getEndTS());
            String path = CalDavServer.CALENDAR + event.getImportId();
            assertTrue(server.resources.get(path).contains("SUMMARY:Planning"));
            await(create::isFinishing);
            assertTrue(create.isFinishing());

            // edit: the new title is stored and PUT again
            Activity edit = open(new Intent().putExtra("event_id", event.getId()));
            ((EditText) edit.findViewById(R.id.event_title)).setText("Planning, room 2");
            edit.findViewById(R.id.add_event_sure).performClick();
            await(() -> server.resources.get(path).contains("SUMMARY:Planning\\, room 2"));
            assertTrue(server.resources.get(path).contains("SUMMARY:Planning\\, room 2"));
            assertEquals("Planning, room 2", ContextKt.getEventsDB(context).getEventWithImportId(event.getImportId()).getTitle());

            // delete, confirmed in the dialog: gone here and on the server
            Activity delete = open(new Intent().putExtra("event_id", ContextKt.getEventsDB(context).getEventWithImportId(event.getImportId()).getId()));
            delete.findViewById(R.id.add_event_del).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> stored().isEmpty() && !server.resources.containsKey(path));
            assertTrue(stored().isEmpty());
            assertNull(server.resources.get(path));
            manager.deleteAccount(manager.getAccountByEmail("eve@cal.test"));
        }
    }
}
