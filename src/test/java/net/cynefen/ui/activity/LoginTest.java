package net.cynefen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.config.MailConfigManager;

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
import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MailServer mail;
    private VendorServer vendor;

    @Before
    public void startServers() throws Exception {
        for (int tries = 0; mail == null; tries++) {   // the fixed ports may be held by another test for a moment
            try {
                mail = new MailServer();
            } catch (RuntimeException busy) {
                if (tries == 20) throw busy;
                Thread.sleep(500);
            }
        }
        mail.addUser(MailServer.SAMPLE_USER, MailServer.SAMPLE_PASSWORD);
        int port = URI.create(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl).getPort();
        vendor = new VendorServer(port, MailServer.HOST + ":" + MailServer.IMAP_PORT, MailServer.HOST + ":" + MailServer.SMTP_PORT);
        vendor.addUser(MailServer.SAMPLE_USER, "Alice");
    }

    @After
    public void stopServers() throws Exception {
        if (vendor != null) vendor.close();
        if (mail != null) mail.close();
    }

    @Test
    public void iamSignInStoresTheDefaultAccountAndOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                        .putExtra("ISSHOW_CHANGE", true).putExtra("ISSHOW_ADDTITLE", false).putExtra("DOMAIN", ""))
                .setup().get();
        ListView domains = login.findViewById(R.id.liv_pickdomain);
        assertEquals(MailServer.DOMAIN, domains.getAdapter().getItem(0));
        domains.performItemClick(domains.getChildAt(0), 0, 0);

        WebView web = login.findViewById(R.id.web_ima);
        Object iam = poll(() -> shadowOf(web).getJavascriptInterface("iamauth"));
        assertEquals("http://localhost:8180/client/iam/login", shadowOf(web).getLastLoadedUrl().split("\\?")[0]);
        ((LoginActivity.IAMResult) iam).loginSuccessCallback(vendor.signIn(MailServer.SAMPLE_USER));

        Intent main = poll(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Account account = AccountManager.getInstance(login).getDefaultAccount();
        assertEquals(MailServer.SAMPLE_USER, account.getEmail());
        assertEquals("Alice", account.getNickName());
        assertFalse(account.getHas_carddav());   // the signed "me" call's answer; a refused one falls back to true
    }

    /** Runs the main looper until the value is there (the chain runs on worker threads), at most 20 s. */
    private static <T> T poll(java.util.function.Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        T v = value.get();
        assertNotNull(v);
        return v;
    }
}
