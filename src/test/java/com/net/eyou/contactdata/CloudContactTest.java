/*
 * Robolectric tests that drive the cloud contacts screens against a local CardDAV server, mail
 * server and vendor server, all started anew for each test and closed afterwards. Each test signs
 * in a fresh user, then taps through the screens and checks both the rows laid out and the cards
 * the CardDAV server holds. Server threads answer on their own, so await alternates real sleeps
 * with advancing the main looper until the expected rows appear. The last test reads a vCard
 * directly through the importer.
 */
package com.net.eyou.contactdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.net.eyou.contactdata.cloudcontact.ui.CloudContactActivity;
import com.net.eyou.contactdata.cloudcontact.ui.CreateAndEditUserActivity;
import com.net.eyou.contactdata.cloudcontact.util.VCardImporter;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.ui.activity.ContactInfoActivity;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ui.activity.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import carddav.CardDavServer;
import mail.MailServer;
import vendor.VendorServer;

/** Cloud address books through their screens: a book made, books listed, a book opened, cards added, opened, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CloudContactTest {
    /**
     * One application object for the test, used for intents, strings and the account store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CardDavServer server;
    private MailServer mail;
    private VendorServer vendor;

    /**
     * Cora, with the cloud contacts module, signs in through the IAM page; the server map names the CardDAV
     * stand-in (a user of her own: the account store outlives a test, and a stored account is not signed in anew,
     * so the one an earlier test left is removed first).
     */
    @Before
    public void setUp() throws Exception {
        String cora = "cora@" + MailServer.DOMAIN;
        server = new CardDavServer(cora, "secret");
        mail = LoginTest.startMail();
        mail.addUser(cora, "secret");
        // The vendor server listens on the port of the default config's server URL for the domain,
        // so the app's configured requests reach it.
        vendor = new VendorServer(URI.create(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl).getPort(), mail);
        vendor.addUser(cora, "Cora", false, false, true, false);
        // The map entry under "carddav" carries the CardDAV server's base URL, which the app reads
        // during sign-in.
        vendor.addServer("carddav", server.baseUrl());
        // This static field outlives a test; it is cleared here and again in tearDown so each test
        // starts with it unset.
        GlobalConstants.BASE_WEBDAV_URL = null;
        AccountManager.getInstance(app).deleteAccountAll(AccountManager.getInstance(app).getAccountByEmail(cora));
        LoginTest.signIn(vendor, cora);
    }

    @After
    public void tearDown() throws IOException {
        // The CardDAV server is made first in setUp, so it always exists here; the other two are
        // checked for null in case setUp failed before creating them.
        server.close();
        if (vendor != null) vendor.close();
        if (mail != null) mail.close();
        GlobalConstants.BASE_WEBDAV_URL = null;
    }

    @Test
    public void aCardIsAddedToABookOpenedEditedAndDeleted() throws Exception {
        // Book paths are the home path plus the name and a slash; the pre-made book makes the list
        // start as "[Work]".
        server.books.add(server.home + "Work/");
        CloudContactActivity screen = Robolectric.buildActivity(CloudContactActivity.class,
                new Intent(app, CloudContactActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.cloud_group_list);
        await(() -> rows(list, R.id.tv_group_name).toString().equals("[Work]"));
        screen.findViewById(R.id.cloudlist_add).performClick();
        // The new-book dialog is an androidx AlertDialog; the name box is the first child of the
        // first child group in its custom area.
        androidx.appcompat.app.AlertDialog named = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = named.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).setText("Friends");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openFriends(list);

        screen.findViewById(R.id.cloudlist_add).performClick();
        // The first save has an empty name, so a toast asks for both name and email and nothing
        // reaches the server.
        CreateAndEditUserActivity form = save(shadowOf(screen).getNextStartedActivity(), "", "bob@umail.test");
        assertEquals(app.getString(R.string.edituser_tip_emailandname), ShadowToast.getTextOfLatestToast());
        assertTrue(server.cards.isEmpty());
        ((EditText) form.findViewById(R.id.edittext_set_name)).setText("Bob Li");
        form.findViewById(R.id.create_action_tv).performClick();
        await(() -> rows(list, R.id.tv_user_name).toString().equals("[Bob Li]"));
        screen.findViewById(R.id.cloudlist_add).performClick();
        save(shadowOf(screen).getNextStartedActivity(), "Amy Wu", "amy@umail.test");
        // The card added later is listed first, so the list is not in insertion order.
        await(() -> rows(list, R.id.tv_user_name).toString().equals("[Amy Wu, Bob Li]"));

        // the new cards, in a book opened empty, are opened, edited and deleted
        edit(screen, list, "Amy Ng");
        await(() -> rows(list, R.id.tv_user_name).toString().equals("[Amy Ng, Bob Li]"));
        // The first row is now the renamed card; its delete icon opens a platform AlertDialog, not
        // the androidx one.
        list.getChildAt(0).findViewById(R.id.tv_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(list, R.id.tv_user_name).toString().equals("[Bob Li]"));
        // One card remains on the server after the delete.
        assertEquals(1, server.cards.size());

        // back to the books and into Friends again: the card now comes from the server
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.cloud_breadcrumbs_view)).getChildAt(0)).getChildAt(0).performClick();
        openFriends(list);
        await(() -> rows(list, R.id.tv_user_name).toString().equals("[Bob Li]"));
        edit(screen, list, "Bob Lee");
        await(() -> rows(list, R.id.tv_user_name).toString().equals("[Bob Lee]"));
        // Only one card remains, so the first value is it.
        String card = server.cards.values().iterator().next();
        // The stored vCard lines end in a bare newline; the email typed at creation survives the
        // rename as the preferred address.
        assertTrue(card, card.contains("FN:Bob Lee\n") && card.contains("EMAIL;TYPE=PREF:bob@umail.test\n"));
    }

    @Test
    public void aConnectivityChangeHeldSinceBeforeTheScreenOpenedStillLetsTheBooksShow() throws Exception {
        server.books.add(server.home + "Work/");
        // A sticky broadcast is delivered again to any receiver registered later, so the screen
        // gets this change as soon as it registers.
        app.sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        CloudContactActivity screen = Robolectric.buildActivity(CloudContactActivity.class,
                new Intent(app, CloudContactActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.cloud_group_list);
        await(() -> rows(list, R.id.tv_group_name).toString().equals("[Work]"));
    }

    @Test
    public void aCardIsReadWholeAfterALongLineWithFoldedAndColonValues() {
        // the photo is longer than the reader's buffer; the name is folded over three lines
        UserEntity card = VCardImporter.importVCardContact(new ByteArrayInputStream(("BEGIN:VCARD\r\nPHOTO:" + "A".repeat(10000)
                + "\r\nFN:Ann Ma\r\n rie L\r\n ee\r\nUID:urn:uuid:42\r\nEND:VCARD\r\n").getBytes()));
        // The assertion reads the formatted name from getRn and the UID from getAcct_id.
        assertEquals("Ann Marie Lee urn:uuid:42", card.getRn() + " " + card.getAcct_id());
    }

    private void openFriends(RecyclerView list) throws Exception {
        // The new book is listed before the existing one, so Friends is the first row.
        await(() -> rows(list, R.id.tv_group_name).toString().equals("[Friends, Work]"));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // Book rows have view type 0; once the first item's type differs, the card list of the
        // opened book is showing.
        await(() -> list.getAdapter().getItemViewType(0) != 0);
    }

    /** Opens the first card and saves it under the new name through the edit form. */
    private static void edit(CloudContactActivity screen, RecyclerView list, String name) {
        // The row area opens the details screen with a plain start, not for a result.
        list.getChildAt(0).findViewById(R.id.rel).performClick();
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.tv_edit_info).performClick();
        // The edit form is started for a result; a null email leaves the stored address as it is.
        save(shadowOf(info).getNextStartedActivityForResult().intent, name, null);
    }

    private static CreateAndEditUserActivity save(Intent started, String name, String email) {
        // The form is built from the intent the app itself started, so it carries the app's
        // extras.
        CreateAndEditUserActivity form = Robolectric.buildActivity(CreateAndEditUserActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.edittext_set_name)).setText(name);
        if (email != null) {
            ((EditText) form.findViewById(R.id.edittext_set_email)).setText(email);
        }
        form.findViewById(R.id.create_action_tv).performClick();
        return form;
    }

    /** The texts of the rows laid out on the screen. */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Children with zero height have not been laid out and are left out.
            if (text != null && list.getChildAt(i).getHeight() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 100 rounds, each sleeping 30 ms of real time for the server threads and then
        // advancing the main looper's clock by 20 ms.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop so a timeout fails here with the condition false.
        assertEquals(true, done.call());
    }
}
