package net.cynefen.filepicker.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries checked in the open picker, by location, in the order they were checked.
 */
public class MarkedItemList {
    private static final Map<String, FileListItem> ourInstance = new LinkedHashMap<>();

    public static void addSelectedItem(FileListItem item) {
        ourInstance.put(item.getLocation(), item);
    }

    /** Makes item the only checked entry. */
    public static void addSingleFile(FileListItem item) {
        ourInstance.clear();
        ourInstance.put(item.getLocation(), item);
    }

    public static void removeSelectedItem(String location) {
        ourInstance.remove(location);
    }

    public static boolean hasItem(String location) {
        return ourInstance.containsKey(location);
    }

    public static void clearSelectionList() {
        ourInstance.clear();
    }

    public static String[] getSelectedPaths() {
        return ourInstance.keySet().toArray(new String[0]);
    }

    public static int getFileCount() {
        return ourInstance.size();
    }
}
