package net.cynefen.filepicker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import net.cynefen.filepicker.model.FileListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Utility {

    public static boolean checkStorageAccessPermissions(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds the entries of folder that the filter lets through to list, folders first, sorted by
     * name, after what list already holds (such as the "..." entry), and returns the same list.
     */
    public static ArrayList<FileListItem> prepareFileListEntries(ArrayList<FileListItem> list, File folder,
                                                                 ExtensionFilter filter) {
        File[] files = folder.listFiles(filter);
        if (files == null) {
            return list;
        }
        List<FileListItem> entries = new ArrayList<>();
        for (File file : files) {
            FileListItem item = new FileListItem();
            item.setFilename(file.getName());
            item.setDirectory(file.isDirectory());
            item.setLocation(file.getAbsolutePath());
            item.setTime(file.lastModified());
            entries.add(item);
        }
        Collections.sort(entries);
        list.addAll(entries);
        return list;
    }
}
