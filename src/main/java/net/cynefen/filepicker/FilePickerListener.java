package net.cynefen.filepicker;

/**
 * Gets the paths picked in a FilePickerDialog.
 */
public interface FilePickerListener {
    void onSelectedFilePaths(String[] files);
}
