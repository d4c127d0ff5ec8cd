/*
 * Receives unread counts; MailUnreadCountNotifier passes folder counts to each registered one.
 */
package net.cynefen.ares.framework.mail;

public interface MailUnreadCountAware {

    void totalUnreadCount(int count);

    void folderUnreadCount(long folderId, int unreadCount);
}
