package eyou.net.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.constant.GlobalConstants;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushBindingTest {

    @Test
    public void bindPostsThePushIdAndAFailedBindSchedulesTheRetryService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        GlobalConstants.BASE_PUSH_URL = server.url("/").toString().replaceAll("/$", "");
        Account account = new Account(app, "ann@umail.test");
        account.setIsReceiveNewNotify(true);
        AccountManager.getInstance(app).addAccount(account);
        AccountManager.getInstance(app).setDefaultAccount(account);
        PushManager.init(app);

        PushManager.getInstance(app).addPush("reg-1");
        RecordedRequest bind = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /push/1001", bind.getMethod() + " " + bind.getPath());
        String body = bind.getBody().readUtf8();
        assertTrue(body, body.contains("email_address=ann%40umail.test") && body.contains("device_token=reg-1"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PushManager.getInstance(app).addPush("reg-1");
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent retry = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PushService.class.getName(), retry.getComponent().getClassName());
        assertEquals(PushManager.USE_UPDATE_PUSH_CLIENT, retry.getAction());
        server.shutdown();
    }
}
