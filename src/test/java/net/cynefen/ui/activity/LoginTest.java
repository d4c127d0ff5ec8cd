/*
 * Robolectric tests of signing in and of QR login, each run against a local mail server and a
 * vendor HTTP server, with the vendor server listening on the port that the domain's default
 * config URL names. The tests build LoginActivity, pick the first domain, then wait with poll
 * until the web view exposes its "iamauth" bridge object, and call its success callback with a
 * session from vendor.signIn. After that they check the started activity and the stored account.
 * The mail and vendor fields are created before each test and closed after it. The account store
 * outlives a single test, so each test uses its own user. signIn and startMail are public and
 * static, so other test classes can call them.
 */
package net.cynefen.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.constant.GlobalConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import cnpc.com.cn.umail.R;
import mail.MailServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Started before each test with the sample user, and closed after each test.
     */
    private MailServer mail;
    /**
     * Replaced by a subclass in one test, so the teardown closes whichever instance the field
     * holds at that point.
     */
    private VendorServer vendor;

    @Before
    public void startServers() throws Exception {
        // startMail retries while another test still holds the fixed mail ports.
        mail = startMail();
        mail.addUser(MailServer.SAMPLE_USER, MailServer.SAMPLE_PASSWORD);
        // The port comes from the serverUrl in the domain's default config, so the app's HTTP
        // calls reach this server. A URL without an explicit port gives -1 from URI.getPort.
        int port = URI.create(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl).getPort();
        // The vendor server is given the mail server's IMAP and SMTP endpoints as "host:port"
        // strings.
        vendor = new VendorServer(port, MailServer.HOST + ":" + MailServer.IMAP_PORT, MailServer.HOST + ":" + MailServer.SMTP_PORT);
        // This nickname is the one the first test later expects on the stored account.
        vendor.addUser(MailServer.SAMPLE_USER, "Alice");
    }

    @After
    public void stopServers() throws Exception {
        // The null checks matter when setup failed part way. For example, if startMail throws
        // after its last try, neither field was assigned.
        if (vendor != null) vendor.close();
        if (mail != null) mail.close();
    }

    @Test
    public void iamSignInStoresTheDefaultAccountAndOpensTheMainScreen() throws Exception {
        // The same intent extras as openLoginOnFirstDomain, written out here so that the adapter's
        // first item can be checked before it is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                        .putExtra("ISSHOW_CHANGE", true).putExtra("ISSHOW_ADDTITLE", false).putExtra("DOMAIN", ""))
                .setup().get();
        ListView domains = login.findViewById(R.id.liv_pickdomain);
        assertEquals(MailServer.DOMAIN, domains.getAdapter().getItem(0));
        // Clicking row 0 picks the domain. The test then waits for the web view to register its
        // bridge object.
        domains.performItemClick(domains.getChildAt(0), 0, 0);

        WebView web = login.findViewById(R.id.web_ima);
        // poll returns the bridge object as soon as it is registered. It is cast to
        // LoginActivity.IAMResult only to make the callback.
        Object iam = poll(() -> shadowOf(web).getJavascriptInterface("iamauth"));
        // Splitting on "?" drops the query string, so only the page's base address is compared.
        assertEquals("http://localhost:8180/client/iam/login", shadowOf(web).getLastLoadedUrl().split("\\?")[0]);
        ((LoginActivity.IAMResult) iam).loginSuccessCallback(vendor.signIn(MailServer.SAMPLE_USER));

        // The started intent appears only after the callback's work has reached the main looper,
        // so the test polls for it.
        Intent main = poll(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account account = AccountManager.getInstance(login).getDefaultAccount();
        assertEquals(MailServer.SAMPLE_USER, account.getEmail());
        assertEquals("Alice", account.getNickName());
        assertFalse(account.getHas_carddav());   // the signed "me" call's answer; a refused one falls back to true
    }

    @Test
    public void aPageOfAnotherSiteCannotSignIn() throws Exception {
        // A second user, known both to the vendor and to the local account store, whose session
        // the foreign page tries to hand over.
        String eve = "eve@" + MailServer.DOMAIN;
        vendor.addUser(eve, "Eve");
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).addAccount(new Account(RuntimeEnvironment.getApplication(), eve));
        LoginActivity login = openLoginOnFirstDomain();
        WebView web = login.findViewById(R.id.web_ima);
        Object iam = poll(() -> shadowOf(web).getJavascriptInterface("iamauth"));
        // a link on the IAM page led to another site, whose script calls the bridge
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://pages.example/", null);
        ((LoginActivity.IAMResult) iam).loginSuccessCallback(vendor.signIn(eve));
        // The activity stays open, which means the callback's session was not accepted.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aServerWithoutAnIamPageAddressOpensItsOwnLoginPage() throws Exception {
        // The URL is read before the vendor server is closed, so the replacement can bind the same
        // port.
        String serverUrl = MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl;
        // The old server must release the port before the new one binds it.
        vendor.close();
        vendor = new VendorServer(URI.create(serverUrl).getPort(), MailServer.HOST + ":" + MailServer.IMAP_PORT, MailServer.HOST + ":" + MailServer.SMTP_PORT) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the unauthenticated server_map query is answered here, with an mfalogin
                // list whose single entry is empty. Every other request falls through to the
                // normal vendor behaviour.
                if ("server_map".equals(request.getRequestUrl().queryParameter("q")) && request.getHeader("Authorization") == null) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"server_map\": {\"mfalogin\": [\"\"]}}");
                }
                return super.dispatch(request);
            }
        };
        LoginActivity login = openLoginOnFirstDomain();

        WebView web = login.findViewById(R.id.web_ima);
        String loaded = poll(() -> shadowOf(web).getLastLoadedUrl());
        // The expected page is the server's own login path under serverUrl, rather than an IAM
        // address from the map.
        assertEquals(serverUrl + "/client/iam/login", loaded.split("\\?")[0]);
    }

    @Test
    public void qrLoginConfirmsOrCancelsTheWebLoginOfTheScannedCode() throws Exception {
        // the account as the IAM sign-in stores it (another user: the account store outlives a test)
        String bob = "bob@" + MailServer.DOMAIN, serverUrl = MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl;
        // The sign-in answer is JSON, and its access_token and devicekey fields are copied into
        // the account and the secret store below.
        JSONObject session = JSON.parseObject(vendor.signIn(bob));
        Account account = new Account(RuntimeEnvironment.getApplication(), bob);
        account.setToken(session.getString("access_token"));
        account.setmServerUrl(serverUrl);
        account.setIsHavemfa(true);
        Secret.getInstance().setCNPCSecret(bob, session.getString("devicekey"));
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        accounts.addAccount(account);
        // The account is re-read from the manager, so the default is the stored instance rather
        // than the local object.
        accounts.setDefaultAccount(accounts.getAccountByEmail(bob));
        GlobalConstants.EMAIL_BASE_URL = serverUrl;   // as MainActivity does

        String code = vendor.qrCode("Chrome on Windows", "192.0.2.7");   // what the web login page shows
        QRLoginActivity confirm = scan(code);
        TextView device = confirm.findViewById(R.id.tv_qrlogin_name);
        // The device name is fetched on a worker thread, so the test polls until the text view is
        // non-empty.
        poll(() -> device.getText().length() > 0 ? device : null);
        assertEquals("Chrome on Windows", device.getText().toString());
        assertEquals("192.0.2.7", ((TextView) confirm.findViewById(R.id.tv_qrlogin_ip)).getText().toString());
        confirm.findViewById(R.id.bt_qrcode_ok).performClick();
        // Confirming finishes the screen, so the vendor's state is checked only after that.
        poll(() -> confirm.isFinishing() ? confirm : null);
        // qrState returns the state first and then the email of the user who confirmed it.
        assertArrayEquals(new String[]{"STATE_CONFIRMED", bob}, vendor.qrState(code));

        String second = vendor.qrCode("Safari on iPad", "192.0.2.8");
        QRLoginActivity cancel = scan(second);
        TextView secondDevice = cancel.findViewById(R.id.tv_qrlogin_name);
        poll(() -> secondDevice.getText().length() > 0 ? secondDevice : null);
        // The resource id is used exactly as it is spelled in the layout.
        cancel.findViewById(R.id.bt_qrcode_cancal).performClick();
        poll(() -> cancel.isFinishing() ? cancel : null);
        assertEquals("STATE_CANCELED", vendor.qrState(second)[0]);

        // an unknown code and a used one are refused: the screen says so and offers no confirm
        for (String refused : new String[]{"no-such-code", code}) {
            QRLoginActivity error = scan(refused);
            TextView title = error.findViewById(R.id.im_qrlogin_title);
            // The screen's title switches to an error prefix once the server refuses the code,
            // whether the code is unknown or already used.
            poll(() -> title.getText().toString().startsWith("信息获取失败") ? title : null);
            // A refused code leaves the confirm button hidden.
            assertEquals(View.GONE, error.findViewById(R.id.bt_qrcode_ok).getVisibility());
        }
    }

    /**
     * Signs the user in as a new user does, on the vendor stand-in's IAM page (the mail server must know the
     * user): login screen, first domain, the page's success callback. Returns the main screen's intent.
     */
    public static Intent signIn(VendorServer vendor, String email) throws InterruptedException {
        LoginActivity login = openLoginOnFirstDomain();
        WebView web = login.findViewById(R.id.web_ima);
        Object iam = poll(() -> shadowOf(web).getJavascriptInterface("iamauth"));
        ((LoginActivity.IAMResult) iam).loginSuccessCallback(vendor.signIn(email));
        // The caller receives the intent of the next screen, whose target is the main activity
        // after a successful sign-in.
        return poll(() -> shadowOf(login).getNextStartedActivity());
    }

    /** The login screen as a new user opens it, with its first domain picked. */
    private static LoginActivity openLoginOnFirstDomain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                        .putExtra("ISSHOW_CHANGE", true).putExtra("ISSHOW_ADDTITLE", false).putExtra("DOMAIN", ""))
                .setup().get();
        ListView domains = login.findViewById(R.id.liv_pickdomain);
        // Child view 0 is the first domain's row.
        domains.performItemClick(domains.getChildAt(0), 0, 0);
        return login;
    }

    /** A mail server on the fixed ports, which may be held by another test for a moment. */
    public static MailServer startMail() throws InterruptedException {
        // There are 21 attempts in all, with tries running from 0 to 20 and a 500 ms sleep between
        // them, so about 10 s. The 21st failure is rethrown.
        for (int tries = 0; ; tries++) {
            try {
                // The constructor signals ports that are still held with a RuntimeException, which
                // is caught and retried.
                return new MailServer();
            } catch (RuntimeException busy) {
                if (tries == 20) throw busy;
                Thread.sleep(500);
            }
        }
    }

    /** The scanner reads the code from the camera view and opens the QR login screen with it. */
    private static QRLoginActivity scan(String code) {
        CustomCaptureActivity capture = Robolectric.buildActivity(CustomCaptureActivity.class).setup().get();
        // The decoded text is handed straight to the success callback, with no camera involved.
        capture.onScanQRCodeSuccess(code);
        // A successful scan must finish the capture screen and start the next one.
        assertTrue(capture.isFinishing());
        // QRLoginActivity is built from the exact intent the capture screen started, so it carries
        // the code as its extras.
        return Robolectric.buildActivity(QRLoginActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the value is there (the chain runs on worker threads), at most 20 s. */
    private static <T> T poll(java.util.function.Supplier<T> value) throws InterruptedException {
        // There are at most 400 rounds of 50 ms, about 20 s plus the looper's own work. A non-null
        // value ends the wait early.
        for (int i = 0; i < 400; i++) {
            // Idling runs the tasks that worker threads have posted to the main looper, and those
            // tasks are what produce the value.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        // One last read after the loop. If it is still null, assertNotNull fails the test.
        T v = value.get();
        assertNotNull(v);
        return v;
    }
}
