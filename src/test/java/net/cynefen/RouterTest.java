/*
 * Checks that navigating by the ARouter path for the calendar event screen starts
 * ShowEventActivity and carries the string parameter through as an intent extra under the same
 * key.
 */
package net.cynefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import net.cynefen.caldav.ui.activity.ShowEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void routePathOpensItsScreenWithItsParameter() {
        Application app = RuntimeEnvironment.getApplication();
        // Navigating with the application context rather than an activity means the started intent
        // is recorded on the application's shadow, which is where it is read back.
        ARouter.getInstance().build("/caldav/showevent").withString("file", "/tmp/invite.ics").navigation(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowEventActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/tmp/invite.ics", started.getStringExtra("file"));
    }
}
