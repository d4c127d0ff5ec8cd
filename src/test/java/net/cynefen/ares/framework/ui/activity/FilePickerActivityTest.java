/*
 * Drives the file picker end to end. A host activity starts FilePickerActivity for a result, with
 * a parameter rooted at a temporary folder holding one file. The test selects the first list row
 * and confirms. The result intent must carry that file's absolute path in a string array.
 */
package net.cynefen.ares.framework.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import net.cynefen.ares.framework.R;
import net.cynefen.ares.framework.ui.fragment.FilePickerFragment;
import net.cynefen.filepicker.model.FilePickerParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedFileComesBackInFileChooses() throws Exception {
        File root = tmp.newFolder("docs");
        File report = new File(root, "report.txt");
        Files.write(report.toPath(), "quarterly".getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilePickerParam param = new FilePickerParam();
        // Rooting the picker at the new folder gives it a single file, which the test expects at
        // row 0.
        param.root = root;
        Bundle args = new Bundle();
        args.putSerializable(FilePickerFragment.ARG_FILE_PICKER_PARAM, param);
        // The request code 7 is checked on the recorded start, showing it is passed through as
        // given.
        FilePickerActivity.actionPickFile(host, 7, args);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);

        // The picker is built from the recorded intent, so it receives the arguments exactly as
        // the host sent them.
        ActivityController<FilePickerActivity> controller =
                Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup();
        FilePickerActivity picker = controller.get();
        ListView list = picker.findViewById(R.id.listview_file);
        // Robolectric does not lay out list rows by itself, so they are populated before the click
        // can hit row 0.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        picker.findViewById(R.id.sure_tv).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result uses REQUEST_CODE_FILE_PICKER as its extra key and holds the path of the one
        // picked file.
        assertArrayEquals(new String[]{report.getAbsolutePath()},
                result.getStringArrayExtra(FilePickerFragment.REQUEST_CODE_FILE_PICKER));
    }
}
