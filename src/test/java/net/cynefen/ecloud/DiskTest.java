/*
 * Tests the disk module's screens against a local disk server. setUp seeds it with a top-level
 * folder, a text file and a file inside the folder, and adds a default account that holds only a
 * mail token. useDisk gives that account a disk token and points the global disk URL at the server
 * before a screen opens. The tests cover the main screen's disk tab after a full sign-in, the
 * empty text after a failed load, downloads, and the compose screen's file picker. await pumps the
 * main looper and fails if its condition never holds; tearDown closes any servers a test started.
 */
package net.cynefen.ecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.wenld.downloadutils.DownloadUtils;
import com.wenld.downloadutils.constant.DownloadConfig;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import disk.DiskServer;
import mail.MailServer;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.ui.activity.DownloadActivity;
import net.cynefen.ecloud.ui.activity.DownloadandUploadActivity;
import net.cynefen.ecloud.ui.activity.FileActivity;
import net.cynefen.ecloud.ui.activity.PickdiskFileActivity;
import net.cynefen.ecloud.ui.fragment.HomeFragment;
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

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class DiskTest {
    /**
     * The content that downloaded files are compared against.
     */
    private static final byte[] NOTES = "quarterly notes".getBytes(StandardCharsets.UTF_8);
    private DiskServer server;
    private Application app;
    private Account account;
    private MailServer mail;
    private VendorServer vendor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The token this server accepts; useDisk with any other token makes loads fail.
        server = new DiskServer("disktoken");
        // The empty parent id puts an item at the top level; the 300-byte file goes inside the
        // folder f1.
        server.addFolder("", "f1", "Reports");
        server.addFile("", "a1", "notes.txt", NOTES);
        server.addFile("f1", "b1", "q1.pdf", new byte[300]);
        account = new Account(app, "ann@umail.test");
        account.setToken("mail token");
        AccountManager manager = AccountManager.getInstance(app);
        manager.addAccount(account);
        // Made the default, so screens opened without a sign-in use it.
        manager.setDefaultAccount(account);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // Only the sign-in test starts the vendor and mail servers, so they may be null.
        if (vendor != null) vendor.close();
        if (mail != null) mail.close();
    }

    @Test
    public void diskTabOfTheMainScreenListsTheTopFolderOnceItHasTheTokenThenASubfolder() throws Exception {
        // Dan (not the hand-made Ann: a stored account is not signed in anew) signs in through the IAM page with the disk module
        mail = LoginTest.startMail();
        String dan = "dan@" + MailServer.DOMAIN;
        mail.addUser(dan, "secret");
        // The vendor server listens on the port of the default mail config's server URL, which is
        // where the sign-in connects.
        vendor = new VendorServer(URI.create(MailConfigManager.getInstance().loadMailDefaultConfig(MailServer.DOMAIN).serverUrl).getPort(), mail);
        vendor.addUser(dan, "Dan", false, false, false, true);
        // Registers the disk server's address under "diskapi" for the signed-in user.
        vendor.addServer("diskapi", server.url());
        Intent signedIn = LoginTest.signIn(vendor, dan);
        AccountManager.getInstance(app).getDefaultAccount().saveMainTabMenuShowOrder("sd");
        // Grants the permissions the main screen asks for, so no request stops it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
        try {
            ViewGroup footer = main.get().findViewById(R.id.main_footer);
            footer.getChildAt(1).performClick();
            RecyclerView top = main.get().findViewById(R.id.disk_home_list);
            // Waits for more than two adapter items, while names() lists only the rows that carry
            // a name view.
            await(() -> top.getAdapter().getItemCount() > 2);
            assertEquals("[Reports, notes.txt]", names(top).toString());
            assertEquals(View.GONE, main.get().findViewById(R.id.disk_home_empty).getVisibility());
        } finally {
            // Closes the main screen even when an assertion fails.
            main.pause().stop().destroy();
        }

        // Opens the folder by its index id, as the list does.
        Intent open = new Intent(app, FileActivity.class).putExtra("index_id", "f1").putExtra("title", "Reports");
        FileActivity folder = Robolectric.buildActivity(FileActivity.class, open).setup().get();
        RecyclerView list = folder.findViewById(R.id.disk_file_list);
        // Waits for more than one adapter item, as with the top list.
        await(() -> list.getAdapter().getItemCount() > 1);
        assertEquals("[q1.pdf]", names(list).toString());
    }

    @Test
    public void aFailedLoadShowsTheDiskTabsEmptyText() throws Exception {
        // The server does not accept this token, so the load fails.
        useDisk("stale");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        // This await itself fails if the empty text never shows.
        await(() -> host.findViewById(R.id.disk_home_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startedDownloadMovesToTheFinishedList() throws Exception {
        useDisk("disktoken");
        // The download library is set up before any screen uses it.
        DownloadUtils.initData(app);
        ArrayList<FileList.DataBean> files = new ArrayList<>();
        // One file entry parsed from JSON with the fields the screen reads.
        files.add(JSON.parseObject("{\"index_id\":\"a1\",\"storage_name\":\"notes.txt\",\"storage_type\":\"0\"}", FileList.DataBean.class));
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("file", files)).setup().get();
        RecyclerView going = screen.findViewById(R.id.liv_downlist_ing);
        // Measuring and laying out makes the RecyclerView create its rows; without this,
        // getChildAt(0) is null.
        going.measure(0, 0);
        going.layout(0, 0, 1000, 1000);
        // The row's action button starts the download.
        going.getChildAt(0).findViewById(R.id.bt_downing_action).performClick();

        RecyclerView done = screen.findViewById(R.id.liv_downlist_over);
        // The finished list may get its adapter only later, so that is checked first.
        await(() -> done.getAdapter() != null && done.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_downlist_success).getVisibility());
        // The file is saved under DownloadConfig's file dir with its disk name, byte for byte.
        assertArrayEquals(NOTES, Files.readAllBytes(new File(DownloadConfig.getFileDir(), "notes.txt").toPath()));
    }

    @Test
    public void downloadTabOfTheDownUploadScreenListsTheGivenFile() {
        DownloadUtils.initData(app);
        Intent intent = new Intent(app, DownloadandUploadActivity.class).putExtra("indexid", "a1").putExtra("filename", "notes.txt");
        DownloadandUploadActivity screen = Robolectric.buildActivity(DownloadandUploadActivity.class, intent).setup().get();
        // Runs work posted during setup, so the list is filled before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView going = screen.findViewById(R.id.liv_downlist_ing);
        going.measure(0, 0);
        going.layout(0, 0, 1000, 1000);
        assertEquals("notes.txt", ((TextView) going.getChildAt(0).findViewById(R.id.tv_downing_name)).getText().toString());
    }

    @Test
    public void pickedFilesUpToFiveMegabytesComeBackDownloaded() throws Exception {
        // Small picks come back as paths under the maildownload folder.
        Intent result = pickFromCompose("notes.txt");
        String[] paths = result.getStringArrayExtra("diskfile_chooses");
        assertEquals(DownloadConfig.getFileDir() + "/maildownload/notes.txt", paths[0]);
        assertArrayEquals(NOTES, Files.readAllBytes(new File(paths[0]).toPath()));
    }

    @Test
    public void pickedFilesOverFiveMegabytesComeBackAsShareLinksWhateverTheAnswerOrder() throws Exception {
        // One byte over 5 MB, so this file is past the limit.
        server.addFile("", "c1", "big.bin", new byte[5 * 1024 * 1024 + 1]);
        server.addFile("", "c2", "small.txt", NOTES);
        // The server answers the big file's share request late.
        server.slowShare = "c1";
        Intent result = pickFromCompose("big.bin", "small.txt");
        // With a file past the limit, the text holds a link block for both picked files, small.txt
        // first.
        assertEquals("[链接分享]\r\n" + link("small.txt", "c2") + link("big.bin", "c1"), result.getStringExtra("diskfile_chooses_path"));
    }

    @Test
    public void aShareLinkThatFailsLeavesTheOthersReturned() throws Exception {
        server.addFile("", "c1", "big.bin", new byte[5 * 1024 * 1024 + 1]);
        server.addFile("", "c2", "small.txt", NOTES);
        // The big file's share request fails on the server.
        server.failShare = "c1";
        Intent result = pickFromCompose("big.bin", "small.txt");
        // Only the small file's link block follows the header.
        assertEquals("[链接分享]\r\n" + link("small.txt", "c2"), result.getStringExtra("diskfile_chooses_path"));
    }

    private String link(String name, String id) {
        // One file's block: name, the server URL plus "/s/" plus the id, and the code as hex of
        // the low 16 bits of the id's hashCode; for "c1" the hash is 99 × 31 + 49 = 3118, which is
        // "c2e".
        return "文件名称：" + name + "\r\n下载链接：" + server.url() + "/s/" + id + "\r\n提取码："
                + Integer.toHexString(id.hashCode() & 0xffff) + "\r\n";
    }

    /** Opens the picker the way the compose screen does, ticks the named files and saves. */
    private Intent pickFromCompose(String... picked) throws Exception {
        // The disk token and URL are set before the picker loads its list.
        useDisk("disktoken");
        Activity compose = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the picker by route with request code 104 from a plain activity, as the compose
        // screen does.
        ARouter.getInstance().build("/disk/pickfile").navigation(compose, 104);
        ShadowActivity.IntentForResult started = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(104, started.requestCode);
        // The picker is built from the very intent the route started.
        PickdiskFileActivity picker = Robolectric.buildActivity(PickdiskFileActivity.class, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.disk_pickfile_recyclerView);
        await(() -> list.getAdapter() != null);
        list.measure(0, 0);
        // A 2000-pixel height lays out enough rows for all seeded files.
        list.layout(0, 0, 1000, 2000);
        for (String name : picked) {
            // Only rows created by the layout are searched; clicking a row's first child ticks it.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = list.getChildAt(i).findViewById(R.id.tv_pickfile_name);
                if (row != null && name.equals(row.getText().toString())) {
                    ((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
                }
            }
        }
        // Save returns the result and finishes the picker.
        picker.findViewById(R.id.tv_pickdiskfile_save).performClick();
        await(picker::isFinishing);
        // The caller gets RESULT_OK along with the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** The hand-made account's disk token, and the disk's address as the main screen sets it. */
    private void useDisk(String token) {
        // A static field, so it holds for every screen opened afterwards.
        GlobalConstants.DISK_BASE_URL = server.url();
        account.setDisktoken(token);
        // Saved so that screens reading the stored account see the token.
        account.saveOrUpdate();
    }

    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        // Layout creates the rows before they are read.
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a name view are skipped.
            TextView name = list.getChildAt(i).findViewById(R.id.tv_main_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 100 tries, each sleeping 50 ms before it idles the main looper.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the condition still does not hold after the last try.
        assertEquals(true, done.call());
    }
}
