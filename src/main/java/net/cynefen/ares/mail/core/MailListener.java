/*
 * Callbacks for mail operations: deleting an account, and deleting, moving or updating a list of
 * mails within a folder. onSwitch also reports the previous folder and whether the account itself
 * changed.
 */
package net.cynefen.ares.mail.core;

import java.util.List;

import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;

/**
 * 邮件操作监听
 */

public interface MailListener {
    void onDelete(MailAccount account);

    void onDelete(MailAccount account, MailFolder folder, List<Mail> mails);

    void onMove(MailAccount account, MailFolder oldFolder, List<Mail> mails, MailFolder newFolder);

    void onSwitch(MailAccount account, MailFolder oldFolder, boolean isAccountSwitch);

    void onUpdate(MailAccount account, MailFolder folder, List<Mail> mails);
}
