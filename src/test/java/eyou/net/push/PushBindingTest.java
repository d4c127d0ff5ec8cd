/*
 * Runs the mail push binding end to end under Robolectric. A local mail server and a push
 * registration server are used, the push server recording tags and mailboxes per address, and one
 * test also uses a vendor server for sign-in. Each test creates accounts through AccountManager,
 * reruns the push client start as on a Xiaomi device, opens the main screen, then polls with await
 * until the servers or the mail list show the expected state. Two tests override the push server's
 * dispatch to hold back or fail chosen requests. tearDown ends any open main screen and resets the
 * ROM and platform state shared by later tests.
 */
package eyou.net.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.RomUtils;
import com.pelvora.push.Push;
import com.pelvora.push.modle.TagInfo;
import com.pelvora.push.sdk.SettingSPUtils;
import com.pelvora.push.sdk.VPush;
import com.pelvora.push.util.PushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cnpc.com.cn.umail.R;

import eyou.net.push.http.PushCommand;
import eyou.net.push.http.PushHttpUrlUtil;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ui.activity.LoginTest;
import net.cynefen.ui.activity.MainActivity;
import net.cynefen.ui.activity.WelcomeActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import mail.MailServer;
import push.PushServer;
import vendor.VendorServer;

/** The mail push binding: the device bound to the account, a pushed new mail brought into the list, the retry. */
@RunWith(RobolectricTestRunner.class)
public class PushBindingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by tests that open the main screen so tearDown can finish its lifecycle.
     */
    private ActivityController<MainActivity> mainScreen;

    @After
    public void tearDown() {
        if (mainScreen != null) {
            // Runs the screen to destroy so it does no further work after this test.
            mainScreen.pause().stop().destroy();
        }
        // later app starts find a plain device again
        ReflectionHelpers.setStaticField(RomUtils.class, "bean", null);
        SettingSPUtils.getInstance().setPushPlatformCode(0);
    }

    /**
     * Creates the mailbox with password "pw", turns new-mail notification on, uses the domain's
     * default server config, and sets the given push API, where null means none. It returns the
     * instance read back from AccountManager, not the local object.
     */
    private Account addAccount(MailServer server, String email, String pushApi) throws Exception {
        server.addUser(email, "pw");
        Account account = new Account(app, email);
        account.setPassword("pw");
        account.setIsReceiveNewNotify(true);
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN)));
        account.getConfig().setPushApi(pushApi);
        AccountManager.getInstance(app).addAccount(account);
        return AccountManager.getInstance(app).getAccountByEmail(email);
    }

    /**
     * Grants the two permissions the welcome screen asks for, because Robolectric never answers
     * requestPermissions. It starts the welcome screen from the launcher intent and advances the
     * main looper two seconds so the welcome screen's delayed start fires. It then builds
     * MainActivity from the intent the welcome screen started.
     */
    private MainActivity openMain(Account account) {
        AccountManager.getInstance(app).setDefaultAccount(account);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        return mainScreen.get();
    }

    /** The app's push start runs again as on a fresh install on a Xiaomi device. */
    private void startOnXiaomi() {
        // Both manufacturer and brand are shadowed. Clearing RomUtils' cached value and the stored
        // platform code makes VPush choose the platform again from these values instead of reusing
        // an earlier choice.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        ReflectionHelpers.setStaticField(RomUtils.class, "bean", null);
        SettingSPUtils.getInstance().setPushPlatformCode(0);
        VPush.initPushClient(app);
    }

    /**
     * Each round drains the main looper so posted callbacks run, then reads the supplier. The
     * first value that is neither null nor Boolean.FALSE is returned, so the same helper waits for
     * objects and for conditions: for () -> tokenPosts.get() == 2 it returns TRUE once the second
     * post is counted. 250 rounds of at least 20 ms give about 5 seconds before the
     * AssertionError.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Collects TextView texts depth-first in child order; other leaf views add nothing. Unlike
     * Launch's printer, it includes hidden views and empty texts.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void onAXiaomiDeviceTheRegistrationIdIsBoundToTheAccount() throws Exception {
        try (MailServer mail = new MailServer(); PushServer push = new PushServer()) {
            Account account = addAccount(mail, "dana@umail.test", push.url());
            startOnXiaomi();
            // the start has told the registration server about the device before the user signs in
            await(PushUtils::getDeviceInfo);
            openMain(account);

            // The registration id is assigned asynchronously, so it is awaited. The same id must
            // then reach the push server both as the account's tag and as its mailbox binding.
            String regId = await(() -> MiPushClient.getRegId(app));
            assertEquals(regId, await(() -> push.tags.get("dana@umail.test")));
            assertEquals(regId, await(() -> push.mailboxes.get("dana@umail.test")));
        }
    }

    @Test
    public void removingAnotherAccountsTagLeavesTheCurrentOne() throws Exception {
        try (MailServer mail = new MailServer(); PushServer push = new PushServer()) {
            Account account = addAccount(mail, "gwen@umail.test", push.url());
            startOnXiaomi();
            await(PushUtils::getDeviceInfo);
            openMain(account);
            await(() -> push.tags.get("gwen@umail.test"));
            Push.addTag("hal@umail.test");   // the tag of the account switched to
            await(() -> push.tags.get("hal@umail.test"));

            TagInfo gwen = new TagInfo();
            gwen.setTagName("gwen@umail.test");
            Push.deleteTags(gwen);   // as the account list does when Gwen's account is removed
            // Waits until the first account's tag is gone. The next line checks that the delete
            // removed only the named tag, not every tag on the device.
            await(() -> !push.tags.containsKey("gwen@umail.test"));
            assertTrue(push.tags.containsKey("hal@umail.test"));
        }
    }

    @Test
    public void aDeviceInitAnsweredAfterTheTokenRegistrationStillBindsTheAccount() throws Exception {
        // registered opens once the token registration reply has been produced; answer releases
        // the held device init.
        CountDownLatch registered = new CountDownLatch(1), answer = new CountDownLatch(1);
        // a slow network: the start's device init is answered only after the app has had the token registration's reply
        int port = URI.create(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl).getPort();
        try (MailServer mail = LoginTest.startMail(); VendorServer vendor = new VendorServer(port, mail); PushServer push = new PushServer() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // dispatch runs on the mock server's thread. Blocking here holds back only this
                // response, for up to 10 seconds, while other requests are still answered.
                if (request.getPath().equals("/v1/devices/1001")) {
                    try {
                        answer.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                MockResponse response = super.dispatch(request);
                // Counted after super.dispatch has built the response but before it is written
                // back, hence the extra sleep after the latch.
                if (request.getPath().equals("/v1/devices/1002")) {
                    registered.countDown();
                }
                return response;
            }
        }) {
            mail.addUser("gus@umail.test", "pw");
            vendor.addUser("gus@umail.test", "Gus");
            // Registered under "pushapi" so that an account signed in through the vendor server
            // points at this push server, which the final check relies on.
            vendor.addServer("pushapi", push.url());
            // The intent the sign-in ends with opens the main screen directly below, without going
            // through the welcome screen.
            Intent signedIn = LoginTest.signIn(vendor, "gus@umail.test");
            startOnXiaomi();
            mainScreen = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
            // The timeout result is ignored. If the reply never comes, the test goes on after 5
            // seconds and the final await decides.
            registered.await(5, TimeUnit.SECONDS);
            Thread.sleep(200);   // the app has had that reply
            // Only now is the device init answered, and the account must still be bound
            // afterwards, with its tag equal to the registration id.
            answer.countDown();
            assertEquals(MiPushClient.getRegId(app), await(() -> push.tags.get("gus@umail.test")));
        }
    }

    @Test
    public void aPushAboutANewMailBringsItIntoTheList() throws Exception {
        try (MailServer mail = new MailServer()) {
            // No push API here; the broadcast alone must make the app fetch the new mail.
            Account account = addAccount(mail, "erin@umail.test", null);
            mail.deliver("erin@umail.test", "frank@umail.test", "Earlier", "Hello", null, null);
            View list = openMain(account).findViewById(R.id.recycler_mail_list);
            // Each poll measures at exactly 1000 by 2000 and lays out, so the RecyclerView binds
            // rows for its current data. Without layout it has no row views and texts returns
            // nothing.
            Supplier<List<String>> shown = () -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 2000);
                return texts(list);
            };
            await(() -> shown.get().contains("Earlier"));

            mail.deliver("erin@umail.test", "frank@umail.test", "Lunch at noon", "See you", null, null);
            // The content is the address of the account with new mail. It is broadcast with the
            // push SDK's receive action, limited to this package, as the push service would
            // deliver it.
            MiPushMessage message = new MiPushMessage();
            message.setContent("erin@umail.test");
            app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                    .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message));
            await(() -> shown.get().contains("Lunch at noon"));
        }
    }

    @Test
    public void aTokenRegistrationTheServerFailedIsSentAgainOnTheNextRegister() throws Exception {
        AtomicInteger tokenPosts = new AtomicInteger();
        try (PushServer push = new PushServer() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The count is raised before the comparison, so only the first token post gets
                // 503; the failed post still counts, and every later one gets the default answer.
                if (request.getPath().equals("/v1/devices/1002") && tokenPosts.incrementAndGet() == 1) {
                    return new MockResponse().setResponseCode(503);
                }
                return super.dispatch(request);
            }
        }) {
            startOnXiaomi();
            await(() -> MiPushClient.getRegId(app));
            Push.register();
            await(() -> tokenPosts.get() == 1);
            Thread.sleep(200);   // the 503 has come back
            // Drains the main looper so the failure reply is handled before the second register.
            shadowOf(Looper.getMainLooper()).idle();

            // The second register must post the registration again. If the failed one had been
            // recorded as done, the count would stay at 1 and await would time out.
            Push.register();
            await(() -> tokenPosts.get() == 2);
        }
    }

    @Test
    public void aPushApiThatArrivesAfterAnEarlierBindIsUsed() {
        // A null base URL leaves the account's push API as the only source of the URL.
        GlobalConstants.BASE_PUSH_URL = null;
        Account account = new Account(app, "ivy@umail.test");
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN)));
        account.getConfig().setPushApi(null);
        AccountManager.getInstance(app).addAccount(account);
        AccountManager.getInstance(app).setDefaultAccount(account);
        // This lookup happens while the account has no push API, and its result is discarded. The
        // assertion below checks that a later lookup is not held to it.
        PushHttpUrlUtil.getUrl(PushCommand.PUSH_ADD);

        account.getConfig().setPushApi("http://push.umail.test");
        // Adding the account again stores the changed config. The expected URL is the push API
        // followed by "/push/1001" for PUSH_ADD.
        AccountManager.getInstance(app).addAccount(account);
        assertEquals("http://push.umail.test/push/1001", PushHttpUrlUtil.getUrl(PushCommand.PUSH_ADD));
    }

    @Test
    public void aFailedBindSchedulesTheRetryService() throws Exception {
        MockWebServer server = new MockWebServer();
        // The single queued response is a 500, so the bind below fails.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        GlobalConstants.BASE_PUSH_URL = server.url("/").toString().replaceAll("/$", "");
        Account account = new Account(app, "ann@umail.test");
        account.setIsReceiveNewNotify(true);
        AccountManager.getInstance(app).addAccount(account);
        AccountManager.getInstance(app).setDefaultAccount(account);

        // the binding as this test's app starts it (the one held was started by an earlier test's app)
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        PushManager.init(app);
        PushManager.getInstance(app).addPush("reg-1");
        // takeRequest waits up to 5 seconds for the bind request to arrive.
        assertEquals("/push/1001", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The retry alarm is scheduled asynchronously after the failed reply, so await polls until
        // one exists. The intent saved in its PendingIntent names the retry target.
        Intent retry = shadowOf(await(alarms::peekNextScheduledAlarm).operation).getSavedIntent();
        assertEquals(PushService.class.getName(), retry.getComponent().getClassName());
        assertEquals(PushManager.USE_UPDATE_PUSH_CLIENT, retry.getAction());
        server.shutdown();
    }
}
