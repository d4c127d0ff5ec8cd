package net.cynefen.filepicker.utils;

import net.cynefen.filepicker.model.FilePickerParam;

import java.io.File;
import java.io.FileFilter;

/**
 * Which entries a picker lists: folders always, files unless only folders can be picked; no
 * hidden entries.
 */
public class ExtensionFilter implements FileFilter {
    private final FilePickerParam properties;

    public ExtensionFilter(FilePickerParam properties) {
        this.properties = properties;
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden() || !file.canRead()) {
            return false;
        }
        return file.isDirectory() || properties.selection_type != FilePickerParam.DIR_SELECT;
    }
}
