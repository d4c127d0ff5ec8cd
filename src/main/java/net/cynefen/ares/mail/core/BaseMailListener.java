/*
 * A no-op implementation of every MailListener callback. Subclasses extend it and override only
 * the events they need, so they don't have to implement all five methods.
 */
package net.cynefen.ares.mail.core;

import java.util.List;

import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;

public class BaseMailListener implements MailListener {
    @Override
    public void onDelete(MailAccount account) {

    }

    @Override
    public void onDelete(MailAccount account, MailFolder mailFolder, List<Mail> mails) {

    }

    @Override
    public void onMove(MailAccount account, MailFolder mailFolder, List<Mail> mails, MailFolder newMailFolder) {

    }

    @Override
    public void onUpdate(MailAccount account, MailFolder mailFolder, List<Mail> mails) {

    }

    @Override
    public void onSwitch(MailAccount account, MailFolder oldFolder, boolean isAccountSwitch) {

    }
}
