/*
 * Robolectric tests of the main screen, which is reached the way the app starts: WelcomeActivity
 * is launched from the package's launch intent, and its next intent opens MainActivity. addAccount
 * registers a user on a local mail server when one is given, and stores an account with the
 * domain's default server config. openMain makes that account the default and keeps the activity
 * controller, so teardown can run the lifecycle down. waitForUi lets worker threads post their
 * results before the test asserts. The tests cover tab order and switching, the quota line,
 * clearing the attachment cache, and picking another account as the default.
 */
package net.cynefen.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.util.FileUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ui.fragment.ChangeAccountFragment;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ui.fragment.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mail.MailServer;

/** The main screen's tabs and the settings tab's cache and account jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The same application instance is shared by the account manager, the mail manager and each
     * activity built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openMain and left null in tests that never open the main screen. The teardown
     * checks for that case.
     */
    private ActivityController<MainActivity> mainScreen;

    @After
    public void closeMain() {
        // the account manager outlives the test: the screen's account listener goes with it
        if (mainScreen != null) {
            // Lifecycle steps run in order: pause, then stop, then destroy.
            mainScreen.pause().stop().destroy();
        }
    }

    private Account addAccount(MailServer server, String email) throws Exception {
        // A null server skips creating the user, for tests that make no server calls.
        if (server != null) {
            server.addUser(email, "pw");
        }
        Account account = new Account(app, email);
        account.setPassword("pw");
        account.setConfig(new ServerConfig(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN)));
        AccountManager.getInstance(app).addAccount(account);
        // The account is re-read from the manager, so callers hold the stored instance.
        return AccountManager.getInstance(app).getAccountByEmail(email);
    }

    private MainActivity openMain(Account account) {
        // The default is set before the welcome screen runs, because that screen chooses the next
        // screen.
        AccountManager.getInstance(app).setDefaultAccount(account);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The clock advances 2 s, so tasks the welcome screen posted with delays up to that long
        // run before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept in a field, so closeMain can destroy the activity after the test.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainScreen.get();
    }

    private static void waitForUi() throws InterruptedException {
        // There are 25 rounds of 20 ms, about 0.5 s, each followed by draining the main looper.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first attached fragment of the given type, or null when there is none.
     */
    private Fragment fragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void welcomeOpensMainWithTheAccountsTabOrderAndTabsSwitch() throws Exception {
        try (MailServer server = new MailServer()) {
            Account account = addAccount(server, "tabs@umail.test");
            // The stored order "sa" is expected to give exactly two footer tabs, with settings
            // first and mail second.
            account.saveMainTabMenuShowOrder("sa");
            MainActivity main = openMain(account);

            ViewGroup footer = main.findViewById(R.id.main_footer);
            assertEquals(2, footer.getChildCount());
            assertNotNull(footer.getChildAt(0).findViewById(R.id.main_footbar_setting_img));
            assertNotNull(footer.getChildAt(1).findViewById(R.id.main_footbar_mail_img));

            // Clicking a footer tab shows its fragment and hides the other one. The checks after
            // each click cover both directions.
            footer.getChildAt(0).performClick();
            assertFalse(fragment(main, SettingFragment.class).isHidden());
            assertTrue(fragment(main, MailListFragment.class).isHidden());
            footer.getChildAt(1).performClick();
            assertTrue(fragment(main, SettingFragment.class).isHidden());
            assertFalse(fragment(main, MailListFragment.class).isHidden());
        }
    }

    @Test
    public void aFullMailboxOpensMainWithItsQuotaShown() throws Exception {
        try (MailServer server = new MailServer()) {
            Account account = addAccount(server, "full@umail.test");
            // The size and the used size are equal, 1024 of 1024, so the quota text ends with
            // "(100.0%)". saveOrUpdate stores this before the main screen reads it.
            account.setMailSize("1024");
            account.setUseMailSize("1024");
            account.saveOrUpdate();
            MainActivity main = openMain(account);

            TextView size = main.findViewById(R.id.text_drawer_account_size);
            assertTrue(size.getText().toString().endsWith("(100.0%)"));
        }
    }

    @Test
    public void cleanCacheDeletesCachedAttachmentsAndShowsTheEmptySize() throws Exception {
        try (MailServer server = new MailServer()) {
            Account account = addAccount(server, "cache@umail.test");
            MailManager mails = MailManager.getInstance(app);
            // A 4096-byte file goes into the account's attachment folder, so the cache size shown
            // is not the zero size.
            File cached = new File(mails.getAttachmentPath(mails.getAccount(account)), "report.pdf");
            Files.write(cached.toPath(), new byte[4096]);
            MainActivity main = openMain(account);

            TextView size = main.findViewById(R.id.tv_cache_size);
            // The formatted size of 0 bytes, compared against the label before and after cleaning.
            String empty = FileUtil.getFormatSize(0);
            waitForUi();
            // The cache size is computed off the main thread, so the test first waits and checks
            // that it differs from the empty size.
            assertNotEquals(empty, size.getText().toString());
            main.findViewById(R.id.layout_setting_clean_cache).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            waitForUi();

            assertFalse(cached.exists());
            assertEquals(empty, size.getText().toString());
        }
    }

    @Test
    public void pickingTheOtherAccountMakesItTheDefault() throws Exception {
        // the accounts hold no token, so the switch makes no server call
        Account first = addAccount(null, "first@umail.test");
        Account second = addAccount(null, "second@umail.test");
        // The first account starts as the default, so the switch has an effect to observe.
        AccountManager.getInstance(app).setDefaultAccount(first);
        Bundle args = new Bundle();
        // The extra is filled with the email under the UUID key.
        args.putString(ChangeAccountFragment.EXTRA_ACCOUNT_UUID, first.getEmail());
        DispalyFragmentActivity page = Robolectric.buildActivity(DispalyFragmentActivity.class,
                new Intent(app, DispalyFragmentActivity.class)
                        .putExtra(DispalyFragmentActivity.BUNDLE_KEY_PAGE, DisplayFragmentEnum.SETTING_CHANGE.getValue())
                        .putExtra(DispalyFragmentActivity.BUNDLE_KEY_ARGS, args)).setup().get();

        ListView list = page.findViewById(R.id.liv_userlist);
        int row = 0;
        // The loop scans the adapter for the row whose email matches the second account.
        while (!second.getEmail().equals(((Account) list.getAdapter().getItem(row)).getEmail())) {
            row++;
        }
        // The click passes a null view, with the row number as both position and id.
        list.performItemClick(null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(second.getEmail(), AccountManager.getInstance(app).getDefaultAccount().getEmail());
    }
}
