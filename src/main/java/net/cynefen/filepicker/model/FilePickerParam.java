package net.cynefen.filepicker.model;

import java.io.File;
import java.io.Serializable;

/**
 * What a file picker shows and lets the user pick.
 */
public class FilePickerParam implements Serializable {
    public static final int SINGLE_MODE = 0;
    public static final int MULTI_MODE = 1;
    public static final int FILE_SELECT = 0;
    public static final int DIR_SELECT = 1;
    public static final int FILE_AND_DIR_SELECT = 2;

    /** The folder the picker starts in and does not go above. */
    public File root = new File("/sdcard");
    /** SINGLE_MODE or MULTI_MODE. */
    public int selection_mode = SINGLE_MODE;
    /** FILE_SELECT, DIR_SELECT or FILE_AND_DIR_SELECT: what can be checked. */
    public int selection_type = FILE_SELECT;
    /** 0 picks files; 1 manages them (the checked ones can be deleted). */
    public int action_Mode = 0;
}
