/*
 * Opens settings pages in DispalyFragmentActivity, with the page picked by the value under
 * BUNDLE_KEY_PAGE, and checks what each page does. The feedback tests check mail delivered to an
 * in-process MailServer. Other tests check the store intent, port checks and saving in the server
 * settings, and the web page's handling of other URL schemes. Tests that send mail call useAccount
 * first: it adds the user on the server and makes the account both the default and MailManager's
 * current account. awaitClosed polls the main looper until a page finishes.
 */
package net.cynefen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import net.cynefen.AppHelper;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.Item;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.imgaddition.PhotoReveal;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.ui.activity.ServerSettingActivity;
import net.cynefen.ares.upgrade.UpgradeManager;
import net.cynefen.ui.fragment.AccountSettingFragment;
import net.cynefen.ui.fragment.WebViewFragment;
import net.cynefen.ui.upgrade.MailChatUpgradeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import mail.MailServer;

/** The pages the settings open in the shared page screen. */
@RunWith(RobolectricTestRunner.class)
public class DisplayPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DispalyFragmentActivity open(DisplayFragmentEnum page) {
        // setup runs the activity through create, start and resume. The page extra picks which
        // fragment is shown.
        return Robolectric.buildActivity(DispalyFragmentActivity.class, new Intent(app, DispalyFragmentActivity.class)
                .putExtra(DispalyFragmentActivity.BUNDLE_KEY_PAGE, page.getValue())).setup().get();
    }

    /** A signed-in account of the server, as the current mail account. */
    private void useAccount(MailServer server, String email) throws Exception {
        server.addUser(email, "pw");
        Account account = new Account(app, email);
        account.setPassword("pw");
        // The server settings come from the default config stored for MailServer.DOMAIN.
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN)));
        AccountManager accounts = AccountManager.getInstance(app);
        accounts.addAccount(account);
        // The account is looked up again by email, so the default is the manager's stored instance
        // rather than the local object.
        accounts.setDefaultAccount(accounts.getAccountByEmail(email));
        // The current account is MailManager's wrapper for that default account.
        MailManager.getInstance(app).setCurrentAccount(MailManager.getInstance(app).getAccount(accounts.getDefaultAccount()));
    }

    /** Runs the main looper until the page has closed, at most 10 s. */
    private static void awaitClosed(Activity page) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s bound. Each round idles the main looper, so callbacks
        // posted when sending ends can run; the sleep gives background work time.
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the page is still open after the bound, the test fails here.
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackIsMailedAndEmptyFeedbackIsNot() throws Exception {
        try (MailServer server = new MailServer()) {
            useAccount(server, "quinn@umail.test");

            DispalyFragmentActivity feedback = open(DisplayFragmentEnum.SETTING_FEEDBACK);
            // With the text empty, clicking shows the feedback_empty toast.
            feedback.findViewById(R.id.textView_sure).performClick();
            assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

            ((EditText) feedback.findViewById(R.id.editText)).setText("The list does not refresh");
            feedback.findViewById(R.id.textView_sure).performClick();
            // the screen sends to the support address while the configured one lacks the corporate marker
            String support = "support@mailvendor.example";
            awaitClosed(feedback);
            // Exactly one message shows that the earlier empty click sent nothing.
            assertEquals(1, server.folder(support, "INBOX").getMessageCount());
            jakarta.mail.internet.MimeMessage mail = server.folder(support, "INBOX").getMessages().get(0).getMimeMessage();
            assertEquals(feedback.getString(R.string.feedback_subject), mail.getSubject());
            // The body is read raw from the MIME stream and only checked for the typed text.
            assertTrue(new String(mail.getInputStream().readAllBytes()).contains("The list does not refresh"));
        }
    }

    @Test
    public void feedbackCarriesThePickedImages() throws Exception {
        try (MailServer server = new MailServer()) {
            useAccount(server, "rosa@umail.test");
            File image = new File(app.getCacheDir(), "screen.png");
            // Three bytes are enough because only the file name is checked, not the image content.
            Files.write(image.toPath(), new byte[]{1, 2, 3});
            DispalyFragmentActivity feedback = open(DisplayFragmentEnum.SETTING_FEEDBACK);
            ((PhotoReveal) feedback.findViewById(R.id.ir_image_reveal)).addImage(image.getPath());   // as the picker's result adds it
            ((EditText) feedback.findViewById(R.id.editText)).setText("See the picture");
            feedback.findViewById(R.id.textView_sure).performClick();
            awaitClosed(feedback);
            jakarta.mail.internet.MimeMessage mail = server.folder("support@mailvendor.example", "INBOX").getMessages().get(0).getMimeMessage();
            // Only the attachment's file name is looked for in the body stream.
            assertTrue(new String(mail.getInputStream().readAllBytes()).contains("screen.png"));
        }
    }

    @Test
    public void theStoreRowOpensTheAppsPageInTheStore() {
        // The package manager shadow is told that an app handles this market intent, so the page
        // has somewhere to send it.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.example";
        storeApp.activityInfo.name = "store.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        UpgradeManager.getInstance().init(new MailChatUpgradeHelper());   // as the main screen does before its settings open
        DispalyFragmentActivity about = open(DisplayFragmentEnum.SETTING_ABOUT);
        about.findViewById(R.id.layout_setting_open_market).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the clicks' debounce ends, for the next test too
        // Only the data URI of the started intent is compared.
        assertEquals(store.getData(), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void serverSettingsShowTheAccountsPortsAndSaveAnEditedOne() throws Exception {
        try (MailServer server = new MailServer()) {
            String email = "ruth@umail.test";
            server.addUser(email, "pw");
            Account account = new Account(app, email);
            account.setPassword("pw");
            ServerConfig config = new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN));
            // SMTP is set to port 3026, which the test treats as the wrong port; 3025 is accepted
            // later.
            config.setSmtp(new Item(MailServer.HOST, 3026, 0));
            account.setConfig(config);
            AccountManager accounts = AccountManager.getInstance(app);
            accounts.addAccount(account);
            accounts.setDefaultAccount(accounts.getAccountByEmail(email));
            Bundle args = new Bundle();
            // The account is named by its email under the EXTRA_ACCOUNT_UUID key.
            args.putString(AccountSettingFragment.EXTRA_ACCOUNT_UUID, email);
            DispalyFragmentActivity page = Robolectric.buildActivity(DispalyFragmentActivity.class,
                    new Intent(app, DispalyFragmentActivity.class).putExtra(DispalyFragmentActivity.BUNDLE_KEY_ARGS, args)
                            .putExtra(DispalyFragmentActivity.BUNDLE_KEY_PAGE, DisplayFragmentEnum.ACCOUNT_SETTING.getValue())).setup().get();
            page.findViewById(R.id.layout_setting_server_setting).performClick();
            // Robolectric does not launch started activities, so the settings screen is built from
            // the intent the page recorded.
            ServerSettingActivity settings = Robolectric.buildActivity(ServerSettingActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            EditText imapPort = settings.findViewById(R.id.imap_port_et);
            EditText smtpPort = settings.findViewById(R.id.smtp_port_et);
            // IMAP 3143 comes from the default config and SMTP 3026 from the override above.
            assertEquals("3143 3026", imapPort.getText() + " " + smtpPort.getText());

            // the account's wrong SMTP port is refused, the right one is saved
            settings.findViewById(R.id.complete_tv).performClick();
            // This polls for up to 10 s until the latest dialog contains the tip view.
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().findViewById(R.id.main_tip_tv) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(settings.getString(R.string.login_fail_tip_cannot_connect_server),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.main_tip_tv)).getText().toString());
            smtpPort.setText("3025");
            settings.findViewById(R.id.complete_tv).performClick();
            for (int i = 0; i < 500 && !settings.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // On success the screen finishes with RESULT_OK, and the port read back through
            // MailManager is the saved 3025.
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
            assertEquals(3025, MailManager.getInstance(app).getAccount(accounts.getAccountByEmail(email)).getSmtpPort());
        }
    }

    @Test
    public void webPageLoadsItsAddressAndHandsOtherSchemesToApps() {
        // The helper starts its intent from the application, so the intent is read from the
        // application's shadow.
        AppHelper.actionWebViewFragment(app, "https://umail.test/help.html");
        DispalyFragmentActivity web = Robolectric.buildActivity(DispalyFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The web page is the first fragment the activity holds.
        WebViewFragment page = (WebViewFragment) web.getSupportFragmentManager().getFragments().get(0);
        assertEquals("https://umail.test/help.html", page.getUrl());

        // A mailto address is handed to an ACTION_VIEW intent and does not replace the loaded URL.
        page.reload(null, "mailto:help@umail.test");
        Intent sent = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto:help@umail.test", sent.getDataString());
        assertEquals("https://umail.test/help.html", page.getUrl());
    }
}
