/*
 * Tests the file list adapter's selection rules on a temporary folder that holds two files and one
 * folder. Each test builds the entries with the list helper, then calls chooseFile and reads the
 * result from the static MarkedItemList. The @After step empties that list, because otherwise
 * marks would carry over from one test into the next.
 */
package net.cynefen.filepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.cynefen.filepicker.adapters.FileListAdapter;
import net.cynefen.filepicker.model.FileListItem;
import net.cynefen.filepicker.model.FilePickerParam;
import net.cynefen.filepicker.model.MarkedItemList;
import net.cynefen.filepicker.utils.ExtensionFilter;
import net.cynefen.filepicker.utils.Utility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        // The marked list is static, so a selection left here would still be counted by the next
        // test.
        MarkedItemList.clearSelectionList();
    }

    private ArrayList<FileListItem> list(FilePickerParam param) throws Exception {
        tmp.newFile("b.txt");
        tmp.newFile("a.pdf");
        tmp.newFolder("zdir");
        // The root must be set before the ExtensionFilter is built from param.
        param.root = tmp.getRoot();
        return Utility.prepareFileListEntries(new ArrayList<FileListItem>(), tmp.getRoot(), new ExtensionFilter(param));
    }

    @Test
    public void foldersComeFirstAndSingleModeKeepsOneFile() throws Exception {
        FilePickerParam param = new FilePickerParam();
        ArrayList<FileListItem> items = list(param);
        // Folders sort first and files by name, so the order is zdir, a.pdf, b.txt; b.txt is at
        // index 2.
        assertEquals("zdir", items.get(0).getFilename());
        assertEquals("a.pdf", items.get(1).getFilename());

        FileListAdapter adapter = new FileListAdapter(items, RuntimeEnvironment.getApplication(), param);
        // In the default single mode, choosing the folder marks nothing.
        adapter.chooseFile(items.get(0));
        assertEquals(0, MarkedItemList.getFileCount());
        adapter.chooseFile(items.get(1));
        // Choosing b.txt after a.pdf replaces the mark instead of adding one, so only b.txt's path
        // remains.
        adapter.chooseFile(items.get(2));
        assertArrayEquals(new String[]{new File(tmp.getRoot(), "b.txt").getPath()}, MarkedItemList.getSelectedPaths());
    }

    @Test
    public void multiModeTogglesEachFile() throws Exception {
        FilePickerParam param = new FilePickerParam();
        param.selection_mode = FilePickerParam.MULTI_MODE;
        ArrayList<FileListItem> items = list(param);
        FileListAdapter adapter = new FileListAdapter(items, RuntimeEnvironment.getApplication(), param);
        adapter.chooseFile(items.get(1));
        adapter.chooseFile(items.get(2));
        assertEquals(2, MarkedItemList.getFileCount());
        // Choosing a.pdf a second time unmarks it, which leaves only b.txt.
        adapter.chooseFile(items.get(1));
        assertEquals(1, MarkedItemList.getFileCount());
        assertTrue(MarkedItemList.hasItem(items.get(2).getLocation()));
    }
}
