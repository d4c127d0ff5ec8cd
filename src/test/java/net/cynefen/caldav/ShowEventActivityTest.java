/*
 * Opens ShowEventActivity on an .ics file copied into a temporary folder and checks the shown
 * title, location and attendees, and the message shown for an empty file.
 */
package net.cynefen.caldav;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.cynefen.caldav.ui.activity.ShowEventActivity;
import net.cynefen.lcaldav.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ShowEventActivityTest {

    /**
     * TemporaryFolder deletes its files after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity open(File file) {
        // The activity gets the file as an absolute path in the "file" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowEventActivity.class).putExtra("file", file.getAbsolutePath());
        return Robolectric.buildActivity(ShowEventActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheEventOfAnIcsAttachment() throws Exception {
        File file = folder.newFile("invite.ics");
        try (InputStream in = getClass().getResourceAsStream("/caldav/meeting.ics")) {
            // newFile has already created the empty file, so the copy needs REPLACE_EXISTING.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity activity = open(file);
        assertEquals("Weekly review, team A", ((TextView) activity.findViewById(R.id.show_event_title)).getText().toString());
        assertEquals("Room 3", ((TextView) activity.findViewById(R.id.show_event_location)).getText().toString());
        // The attendee view puts each attendee's email on its own line.
        assertEquals("bob@example.com\ncy@example.com", ((TextView) activity.findViewById(R.id.show_event_attendees)).getText().toString());
    }

    @Test
    public void saysSoWhenTheFileHoldsNoEvent() throws Exception {
        // A zero-length file holds no event, and the title view carries the message instead.
        Activity activity = open(folder.newFile("empty.ics"));
        assertEquals(activity.getString(R.string.no_event_in_file),
                ((TextView) activity.findViewById(R.id.show_event_title)).getText().toString());
    }
}
