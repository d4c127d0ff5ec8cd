/*
 * Drives the picker dialog through its list view and buttons on a temporary folder.
 * showDialogOnTmp opens the dialog with the listener, which writes the selected paths into a
 * one-slot holder. Each test idles the main looper after Select before it reads that holder, so
 * any queued work has run first.
 */
package net.cynefen.filepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

import net.cynefen.filepicker.model.FilePickerParam;
import net.cynefen.filepicker.view.FilePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void picksFileInSubfolder() throws Exception {
        File doc = new File(tmp.newFolder("docs"), "report.txt");
        doc.createNewFile();
        // The paths are kept in a one-slot array because the anonymous listener can only capture a
        // final reference.
        final String[][] picked = new String[1][];
        FilePickerDialog dialog = showDialogOnTmp(picked);
        ListView list = dialog.findViewById(R.id.fileList);
        // The first click at position 0 enters docs, the only entry at the root. The second click
        // at position 0 inside docs marks report.txt.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(picked[0]);
        assertArrayEquals(new String[]{doc.getPath()}, picked[0]);
    }

    @Test
    public void backLeavesTheSubfolderThenClosesAndSelectGivesTheFolderShown() throws Exception {
        File docs = tmp.newFolder("docs");
        new File(docs, "report.txt").createNewFile();
        final String[][] picked = new String[1][];
        FilePickerDialog dialog = showDialogOnTmp(picked);
        ListView list = dialog.findViewById(R.id.fileList);
        list.performItemClick(null, 0, 0);   // into docs
        dialog.onBackPressed();              // back to the root
        dialog.findViewById(R.id.select).performClick();
        ShadowLooper.idleMainLooper();
        // After going back with nothing marked, Select returns the folder being shown, which is
        // the root.
        assertArrayEquals(new String[]{tmp.getRoot().getAbsolutePath()}, picked[0]);

        // The same dialog is shown again to check what back does at the root.
        dialog.show();
        list.performItemClick(null, 0, 0);
        dialog.onBackPressed();
        dialog.onBackPressed();              // at the root, back closes the dialog
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /** Shows a picker over the temporary folder; what it selects lands in picked[0]. */
    private FilePickerDialog showDialogOnTmp(final String[][] picked) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The storage read permission is granted through Robolectric's shadow before the dialog is
        // shown.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FilePickerParam param = new FilePickerParam();
        // The dialog opens on the temporary folder, not on a device directory.
        param.root = tmp.getRoot();
        FilePickerDialog dialog = new FilePickerDialog(activity, param);
        dialog.setDialogSelectionListener(new FilePickerListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                picked[0] = files;
            }
        });
        dialog.show();
        return dialog;
    }
}
