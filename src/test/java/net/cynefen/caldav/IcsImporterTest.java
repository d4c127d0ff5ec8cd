/*
 * Imports the meeting.ics test resource with IcsImporter and checks the stored Event's fields. It
 * also checks an export and reimport round trip, and that text which is not iCalendar gives no
 * event.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import net.cynefen.caldav.database.EventsDao;
import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.helpers.ConstantsKt;
import net.cynefen.caldav.helpers.IcsImporter;
import net.cynefen.caldav.utils.ContextKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IcsImporterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private InputStream ics() {
        // A fresh stream on each call, because an import reads the stream to its end.
        return getClass().getResourceAsStream("/caldav/meeting.ics");
    }

    @Test
    public void storesAnEventFromAnIcsFileAndFindsItAgain() {
        IcsImporter importer = new IcsImporter(context);
        // Imported under event type 7, which is read back below.
        importer.importStringEvents(ics(), 7);
        importer.importStringEvents(ics(), 7);   // the same UID again replaces, not duplicates

        EventsDao dao = ContextKt.getEventsDB(context);
        // The event's UID is its importId.
        Event stored = dao.getEventWithImportId("4f1c0e2a9b7d4c1e8a3f1700000000000");
        assertNotNull(stored);
        // Looking the row up by its id must give an equal event.
        assertEquals(stored, dao.getEventWithId(stored.getId()));
        // No row follows this one, so the second import did not add a second row.
        assertNull(dao.getEventWithId(stored.getId() + 1));

        assertEquals("Weekly review, team A", stored.getTitle());
        assertEquals(1709515800L, stored.getStartTS());
        // Only the length is checked here; the one-hour span comes from DTSTART and DTEND.
        assertEquals(3600L, stored.getEndTS() - stored.getStartTS());
        assertEquals(ConstantsKt.WEEK, stored.getRepeatInterval());
        assertEquals(1 | 4, stored.getRepeatRule());             // Monday and Wednesday
        assertEquals(-6L, stored.getRepeatLimit());               // six occurrences
        assertEquals(Arrays.asList(1709688600L), stored.getRepetitionExceptions());
        assertEquals(15, stored.getReminderMinutes());
        assertEquals("REQUEST", stored.getMethod());
        assertEquals(7L, stored.getEventType());
        // Attendees are stored CRLF-joined, and the first one is taken here.
        assertEquals("bob@example.com", importer.getAttendeeEmail(stored.getAttendees().split("\r\n")[0]));
        assertEquals("ann@example.com", importer.getAttendeeEmail(stored.getOrganizer()));
    }

    @Test
    public void exportedEventReadsBackTheSame() {
        IcsImporter importer = new IcsImporter(context);
        Event event = importer.importStringReturnEvents(ics(), 7);
        String exported = importer.exportEvents(event);
        // Reimports the exported text under the same type.
        Event again = importer.importStringReturnEvents(new ByteArrayInputStream(exported.getBytes(StandardCharsets.UTF_8)), 7);
        // The last-updated value is zeroed before the comparison, so the two events are compared
        // on the fields that Event.equals checks.
        event.setLastUpdated(0L);
        assertEquals(event, again);
    }

    @Test
    public void textThatIsNotICalendarGivesNoEvent() {
        // Plain text gives null rather than an exception.
        assertNull(new IcsImporter(context).importStringReturnEvents(
                new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)), 7));
    }
}
