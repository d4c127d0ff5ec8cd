package net.cynefen.filepicker;

/**
 * Told by FileListAdapter each time an entry is checked or unchecked.
 */
public interface NotifyItemChecked {
    void notifyCheckBoxIsClicked();
}
