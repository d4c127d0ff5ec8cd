/*
 * Two callbacks that each receive a text value: a general confirm and a folder-creation confirm.
 */
package net.cynefen.ares.mail.core;

public interface XPopupConfirmListener {
    void onConfirm(String text);

    void onCreateFolderConfirm(String text);
}
