/*
 * Single-method callback for reacting when the user asks to create a folder.
 */
package net.cynefen.filepicker;

public interface FilePickerCreateListener {

    void onCreateFolderClicked();

}
