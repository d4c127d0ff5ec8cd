/*
 * Starts a mail server with a sample user and a vendor server holding a small company directory,
 * then prints their addresses and the login domains. From the launcher it builds each activity the
 * previous one starts, until a screen starts none within three seconds. It then prints that
 * screen's title and visible texts. The servers live in fields so the @After method closes them
 * whether the run ends early, fails or completes.
 */
package net.cynefen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cynefen.ares.framework.config.MailConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;

import mail.MailServer;
import vendor.VendorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -q test -Dtest=Launch): creates the Application from the
 * manifest, launches the MAIN/LAUNCHER activity and prints the title and visible texts of the
 * screen it reaches. Its name matches no default surefire include, so plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private MailServer mailServer;
    private VendorServer vendorServer;

    @After
    public void stopServers() throws Exception {
        // Either server may be null if launch ended before starting it.
        if (mailServer != null) mailServer.close();
        if (vendorServer != null) vendorServer.close();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        mailServer = MailServer.start();
        System.out.println("Mail server: " + MailServer.SAMPLE_USER + " / " + MailServer.SAMPLE_PASSWORD + ", IMAP "
                + MailServer.HOST + ":" + MailServer.IMAP_PORT + ", SMTP " + MailServer.HOST + ":" + MailServer.SMTP_PORT);
        String serverUrl = MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl;
        // The vendor server listens on the port of the domain's default server URL, so the app's
        // sign-in and vendor calls reach it. It is given the mail server's IMAP and SMTP
        // host:port.
        vendorServer = new VendorServer(URI.create(serverUrl).getPort(), MailServer.HOST + ":" + MailServer.IMAP_PORT,
                MailServer.HOST + ":" + MailServer.SMTP_PORT);
        vendorServer.addUser(MailServer.SAMPLE_USER, "Alice");
        // the company directory of the contacts screens: two departments, three members
        vendorServer.addDomain(MailServer.DOMAIN, "Umail");
        vendorServer.addDepartment("1", null, MailServer.DOMAIN, "Sales");
        vendorServer.addDepartment("2", null, MailServer.DOMAIN, "Support");
        vendorServer.addMember(MailServer.SAMPLE_USER, "Alice", "2", "Manager");
        vendorServer.addMember("bob@" + MailServer.DOMAIN, "Bob", "1", "Clerk");
        vendorServer.addMember("carol@" + MailServer.DOMAIN, "Carol", "1", "Engineer");
        vendorServer.addRecipient(MailServer.SAMPLE_USER, "bob@" + MailServer.DOMAIN, "Bob", false);
        System.out.println("Vendor API and IAM sign-in: " + serverUrl);
        System.out.println("Login domains: " + MailConfigManager.getInstance().getMailSuffix());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when no activity is declared MAIN/LAUNCHER; the
        // run then ends without failing.
        if (intent == null) {
            System.out.println("Launcher: none in the build yet");
            return;
        }
        System.out.println("Launcher: " + intent.getComponent().getClassName());
        // WelcomeActivity asks for these first; Robolectric never answers requestPermissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(launcherClass(intent), intent).setup().get();
        // Advancing the main looper three seconds lets delayed work, such as a splash screen's
        // timed start, run. getNextStartedActivity then returns the intent the screen started, or
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each started intent is built as the next screen in turn; the loop ends at the first
        // screen that starts nothing.
        while (next != null) {
            System.out.println("Starts: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(launcherClass(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        // The decor view covers the whole window, title bar included, not only the content layout.
        printTexts(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so text inside a GONE
        // container is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; each printed line is the view's simple class name, for example
        // "TextView: Inbox".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
