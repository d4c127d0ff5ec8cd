/*
 * Robolectric tests of the company directory: the vendor server is filled with a domain, two
 * departments, three members and two recipient entries, any stored account is removed, cached mail
 * singletons are cleared, and the user signs in, keeping the intent of the main screen. Every
 * screen built through open is recorded and, in close, paused, stopped and destroyed before the
 * servers shut down. Helpers lay lists out at a fixed size so texts can read their rows, click
 * taps the row showing a text, and await polls while the servers answer on their own threads.
 */
package com.net.eyou.contactdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.user.UserImpl;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;
import com.net.eyou.contactdata.ui.activity.GroupedListActivity;
import com.net.eyou.contactdata.ui.activity.SearchContactActivity;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.db.MailDbApi;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.caldav.ui.activity.EventActivity;
import net.cynefen.caldav.ui.activity.SerarchActivity;
import net.cynefen.ui.activity.LoginTest;
import net.cynefen.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cnpc.com.cn.umail.R;
import mail.MailServer;
import vendor.VendorServer;

/** The company directory through the contacts tab, its pages, search and the recipient picker, answered by the vendor API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDirectoryTest {
    private static final String ME = "alice@" + MailServer.DOMAIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer vendor;
    private MailServer mail;
    /** The main screen as the sign-in opens it. */
    private Intent mainScreen;
    /**
     * Controllers of every screen built by open, in the order opened; close tears each one down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Two departments, three members; Alice of Support signs in through the IAM page, wrote to Dave lately and gets Carol recommended. */
    @Before
    public void signIn() throws Exception {
        mail = LoginTest.startMail();
        mail.addUser(ME, "alice-secret");
        vendor = new VendorServer(URI.create(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl).getPort(), mail);
        vendor.addUser(ME, "Alice Wong", false, false, true, false);
        vendor.addDomain(MailServer.DOMAIN, "Umail");
        vendor.addDepartment("10", null, MailServer.DOMAIN, "Sales");
        vendor.addDepartment("20", null, MailServer.DOMAIN, "Support");
        // Members join departments by id: the signed-in user to 20, the other two to 10.
        vendor.addMember(ME, "Alice Wong", "20", "Manager");
        vendor.addMember("bob@" + MailServer.DOMAIN, "Bob Stone", "10", "Clerk");
        vendor.addMember("carol@" + MailServer.DOMAIN, "Carol King", "10", "Engineer");
        // The last argument decides the section: the false entry appears under recent and the true
        // one under usually in the contacts tab.
        vendor.addRecipient(ME, "dave@example.com", "Dave", false);
        vendor.addRecipient(ME, "carol@" + MailServer.DOMAIN, "Carol King", true);
        AccountManager.getInstance(app).deleteAccountAll(AccountManager.getInstance(app).getAccountByEmail(ME));   // a new user: none left by an earlier test
        // the mail side as a fresh app start has it (the one held was started by an earlier test's app, with its folders)
        ReflectionHelpers.setStaticField(MailDbApi.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MailManager.class, "sInstance", null);
        mainScreen = LoginTest.signIn(vendor, ME);
    }

    @After
    public void close() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Screens still in the list are torn down in lifecycle order before the servers they
            // talk to are closed.
            screen.pause().stop().destroy();
        }
        if (vendor != null) vendor.close();
        if (mail != null) mail.close();
        // The account is deleted after the servers close, so the next test signs in anew.
        AccountManager.getInstance(app).deleteAccount(AccountManager.getInstance(app).getAccountByEmail(ME));
    }

    @Test
    public void contactsTabListsTheCompanyAndPersonalRowsAndTheRecipients() throws Exception {
        RecyclerView tab = contactsTab(main());
        // The flattened texts run: company row, personal row, recent header, that recipient's name
        // and address, usually header, the recommended member's name and address.
        assertEquals(List.of(app.getString(R.string.mc_contact_company), app.getString(R.string.mc_contact_personal),
                app.getString(R.string.mc_contact_recent), "Dave", "dave@example.com",
                app.getString(R.string.mc_contact_usually), "Carol King", "carol@umail.test"), texts(tab));

        click(tab, "Dave");
        // The details screen is taken from the application's queue of started activities and
        // carries the address under "contact_email".
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("dave@example.com", details.getStringExtra("contact_email"));
    }

    @Test
    public void leavingTheMainScreenBeforeTheContactsCameIsNoCrash() throws Exception {
        openContactsTab(main());
        // The main screen is first in the list because main() opened it; removing it keeps close
        // from destroying it twice.
        screens.remove(0).pause().stop().destroy();
        // The test passes if these 50 rounds of looper time and sleep raise nothing while the late
        // answer arrives.
        for (int i = 0; i < 50; i++) {   // the contacts' answer arrives meanwhile
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void companyOpensADepartmentItsMembersAndAMembersDetails() throws Exception {
        // the directory tabs come before the folder list: the mail server's login waits until they are stored
        CountDownLatch tabsStored = new CountDownLatch(1);
        ((UserImpl) mail.greenMail.getUserManager().getUserByEmail(ME)).setTokenValidator(given -> {
            try {
                tabsStored.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return VendorServer.signs(ME, "alice-secret", given);
        });
        Thread.sleep(1000);   // the app's IMAP password, a JWT of the time in seconds, differs from the sign-in's: it logs in again
        MainActivity main = main();
        // The account's items fill once the directory tabs are stored, which is when the mail
        // login may go on.
        await(() -> !AccountManager.getInstance(app).getAccountByEmail(ME).getItems().isEmpty());
        tabsStored.countDown();
        RecyclerView folders = main.findViewById(R.id.recycler_folder_list);
        await(() -> !texts(folders).isEmpty());   // the folder list came and the mail side saved the account

        click(contactsTab(main), app.getString(R.string.mc_contact_company));
        Activity directory = open(shadowOf(app).getNextStartedActivity());
        // The company row opens the grouped list screen.
        assertEquals(GroupedListActivity.class, directory.getClass());
        RecyclerView page = directory.findViewById(R.id.group_list);
        await(() -> texts(page).contains("Support"));
        assertTrue(texts(page).contains("Sales"));

        click(page, "Sales");
        await(() -> texts(page).contains("Bob Stone"));
        assertTrue(texts(page).contains("Carol King"));
        // The department page lists its own members only; the signed-in user belongs to the other
        // department.
        assertFalse(texts(page).contains("Alice Wong"));

        click(page, "Bob Stone");
        Activity details = open(shadowOf(app).getNextStartedActivity());
        assertEquals(ContactInfoActivity.class, details.getClass());
        assertEquals("Bob Stone", ((TextView) details.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("bob@umail.test", ((TextView) details.findViewById(R.id.textview_email)).getText().toString());
    }

    @Test
    public void searchFindsMembersByPartOfTheNameAndTheEventScreenFindsAnAttendee() throws Exception {
        // The search type is set statically before the screen is built.
        SearchContactActivity.setSearchType(1);
        Activity search = open(new Intent(app, SearchContactActivity.class));
        EditText input = search.findViewById(R.id.edittext_input);
        ListView results = search.findViewById(R.id.listview_contacts);
        input.setText("   ");   // nothing to search: the background stays
        // A second of looper time passes so that any delayed search would have run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, search.findViewById(R.id.imageview_bg).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // "ston" matches "Bob Stone" although the case differs, and does not match the other
        // member.
        input.setText("ston");
        await(() -> texts(results).contains("Bob Stone"));
        assertFalse(texts(results).contains("Carol King"));
        // A text that matches no one shows the no-result hint.
        input.setText("nobody");
        await(() -> search.findViewById(R.id.no_result_hint).getVisibility() == View.VISIBLE);

        // A new event opened with a fixed start time extra.
        Activity event = open(new Intent(app, EventActivity.class).putExtra("new_event_start_ts", 1767261600L));
        event.findViewById(R.id.event_attendees_holderview).performClick();
        Activity attendees = open(shadowOf(app).getNextStartedActivity());
        assertEquals(SerarchActivity.class, attendees.getClass());
        AutoCompleteTextView name = attendees.findViewById(R.id.searchView);
        name.setText("Carol");
        // Exactly one suggestion matches "Carol"; it is a BaseContact with the member's address.
        await(() -> name.getAdapter().getCount() == 1);
        assertEquals("carol@umail.test", ((BaseContact) name.getAdapter().getItem(0)).getEmail());
    }

    @Test
    public void composePicksOneMemberFromTheDirectoryAsRecipient() throws Exception {
        contactsTab(main());   // the main screen stores the account's directory tabs
        Activity compose = open(new Intent(app, MailComposeActivity.class));
        compose.findViewById(R.id.to_recipient_plus_iv).performClick();
        // The plus icon opens a popup window; its contact entry starts the chooser for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popwin_contact).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        Activity chooser = open(pick);
        RecyclerView page = chooser.findViewById(R.id.group_list);
        await(() -> texts(page).contains("Support"));
        click(page, "Sales");
        await(() -> texts(page).contains("Bob Stone"));
        click(page, "Bob Stone");
        chooser.findViewById(R.id.sure_tv).performClick();

        ShadowActivity picked = shadowOf(chooser);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // The result carries the chosen addresses as a string array, here one.
        assertEquals(List.of("bob@umail.test"),
                List.of(picked.getResultIntent().getStringArrayExtra("result_selected_contact_email")));
        // The result is handed back by hand, as the chooser and the compose screen were built
        // separately.
        shadowOf(compose).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        ViewGroup to = compose.findViewById(R.id.to_recipient_flowlayout);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < to.getChildCount(); i++) {
            // Children of the flow layout without a name chip are skipped.
            TextView chip = to.getChildAt(i).findViewById(R.id.selected_contact_name_btn);
            if (chip != null) chips.add(chip.getText().toString());
        }
        assertEquals(List.of("Bob Stone"), chips);
    }

    /** The main screen as the sign-in opens it, with the mail and contacts tabs. */
    private MainActivity main() throws Exception {
        // A tab order is stored on the default account before each main screen is built.
        AccountManager.getInstance(app).getDefaultAccount().saveMainTabMenuShowOrder("acs");
        return (MainActivity) open(mainScreen);
    }

    /** The main screen's contacts tab: its list once the recipients came. */
    private RecyclerView contactsTab(MainActivity main) throws Exception {
        openContactsTab(main);
        RecyclerView list = main.findViewById(R.id.liv_contacts);
        // Waits for the recent recipient to appear, which means the contacts request has been
        // answered.
        await(() -> texts(list).contains("Dave"));
        return list;
    }

    /** Taps the footer's contacts tab, which asks the server for the contacts. */
    private static void openContactsTab(MainActivity main) {
        ViewGroup footer = main.findViewById(R.id.main_footer);
        for (int i = 0; i < footer.getChildCount(); i++) {
            // Every footer child holding the contacts icon is clicked; the loop does not stop at
            // the first.
            if (footer.getChildAt(i).findViewById(R.id.main_footbar_contact_img) != null) {
                footer.getChildAt(i).performClick();
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        // A missing started intent fails here rather than in the class lookup.
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.add(screen);
        // The looper is idled so posted work from creation has run before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Runs the main looper while the requests are answered: until the condition holds or 10 s are over. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms looper time and 20 ms sleep, about ten seconds of real time.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The visible texts of the laid-out view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof RecyclerView || view instanceof ListView) {
            // Lists are measured and laid out at exactly 1000 by 4000 pixels so rows exist to be
            // read; items below that height are not read.
            view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1000, 4000);
        }
        // A view that is not visible adds nothing, nor does anything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped; children follow their parent, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the row of the list that shows text. */
    private static void click(RecyclerView list, String text) {
        // Called for its layout side effect, so the list's children exist before they are
        // searched.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                clickable(list.getChildAt(i)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists the texts found, to show what was there.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The first view in the row that reacts to a tap. */
    private static View clickable(View view) {
        // Descends only while the current view has no listener, returning the first descendant
        // that has one; a row that has a listener itself is returned at once, and null means
        // nothing in it reacts.
        for (int i = 0; !view.hasOnClickListeners() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = clickable(((ViewGroup) view).getChildAt(i));
            if (inner != null) return inner;
        }
        return view.hasOnClickListeners() ? view : null;
    }
}
