package net.cynefen.ares.mail.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.bean.MailListItem;

/**
 * Helpers the mail screens share: addresses to plain emails, the folder tree as one list, and mails
 * to list rows with their contacts.
 */
public class MailHelper {

    /** The email of each address, in order; null gives an empty array. */
    public static String[] addressToEmails(List<MailAddress> addresses) {
        if (addresses == null) {
            return new String[0];
        }
        String[] emails = new String[addresses.size()];
        for (int i = 0; i < emails.length; i++) {
            emails[i] = addresses.get(i).getAddress();
        }
        return emails;
    }

    /** Every folder of the trees, each parent before its children, in a new list. */
    public static List<MailFolder> getExpandedFolders(List<MailFolder> folders) {
        List<MailFolder> out = new ArrayList<>();
        if (folders != null) {
            for (MailFolder folder : folders) {
                out.add(folder);
                out.addAll(getExpandedFolders(folder.getChildren()));
            }
        }
        return out;
    }

    /**
     * One row per mail, null mails left out: the first sender, the first To recipient and the
     * display names of all To recipients. Contacts are fetched in one call for the current account;
     * an address with no contact gets a temporary one.
     */
    public static List<MailListItem> mailsToListItems(List<Mail> mails) {
        List<MailListItem> items = new ArrayList<>();
        if (mails == null || mails.isEmpty()) {
            return items;
        }
        Context context = MailChatApplication.getInstance();
        BaseContactManager contactManager = BaseContactManager.getInstance();
        List<String> emails = new ArrayList<>();
        for (Mail mail : mails) {
            if (mail != null) {
                emails.addAll(addresses(mail.getFrom()));
                emails.addAll(addresses(mail.getTo()));
            }
        }
        HashMap<String, BaseContact> contacts = new HashMap<>();
        for (BaseContact contact : contactManager.getContacts(emails,
                MailManager.getInstance(context).getCurrentAccount().getEmail())) {
            contacts.put(contact.getEmail(), contact);
        }
        String separator = context.getString(R.string.mc_mail_contact_separator);
        for (Mail mail : mails) {
            if (mail == null) {
                continue;
            }
            MailListItem item = new MailListItem();
            item.mMail = mail;
            List<String> from = addresses(mail.getFrom());
            List<String> to = addresses(mail.getTo());
            item.mFromContact = from.isEmpty() ? null : contact(contactManager, contacts, from.get(0));
            item.mFirstRecipient = to.isEmpty() ? null : contact(contactManager, contacts, to.get(0));
            StringBuilder names = new StringBuilder();
            for (String address : to) {
                names.append(names.length() == 0 ? "" : separator)
                        .append(contact(contactManager, contacts, address).getDisplayName());
            }
            item.mRecipientInfos = StringUtils.isBlank(names)
                    ? context.getString(R.string.mc_error_mail_without_recipient) : names.toString();
            items.add(item);
        }
        return items;
    }

    private static List<String> addresses(List<MailAddress> addresses) {
        List<String> out = new ArrayList<>();
        if (addresses != null) {
            for (MailAddress address : addresses) {
                out.add(address.getAddress());
            }
        }
        return out;
    }

    /** The lookup maps the alias domain to the one the address book uses, as the mail list does. */
    private static BaseContact contact(BaseContactManager manager, HashMap<String, BaseContact> contacts, String address) {
        String key = StringUtils.isBlank(address) ? address : address.replaceAll("@china-channel.com", "@35.cn");
        BaseContact contact = contacts.get(key);
        return contact != null ? contact : manager.buildTempContact(address);
    }
}
