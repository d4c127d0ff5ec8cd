package net.cynefen.ares.framework.mail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes a folder's unread count from the mail list to whoever shows it (the main screen's
 * badge). Listeners registered twice are told once.
 */
public class MailUnreadCountNotifier {
    private static final List<MailUnreadCountAware> sAwares = new CopyOnWriteArrayList<>();

    public static void regiester(MailUnreadCountAware aware) {
        if (!sAwares.contains(aware)) {
            sAwares.add(aware);
        }
    }

    public static void release(MailUnreadCountAware aware) {
        sAwares.remove(aware);
    }

    public static void notifyFolderUnreadCount(long folderId, int unreadCount) {
        for (MailUnreadCountAware aware : sAwares) {
            aware.folderUnreadCount(folderId, unreadCount);
        }
    }
}
