/*
 * Turns email addresses into BaseContact objects and hands them to the compose screen's recipient
 * view controller for the To, Cc or Bcc field. The constructor registers this presenter with the
 * controller. The single-address methods drop blank input and pass a one-element array to an array
 * overload. Most array overloads look up a saved contact under the default account's email and
 * build a temporary contact when none is found. The To overload that takes a name array skips the
 * lookup, and each batch is tagged ADD_USER_FROM_SEARCH or ADD_USER_FROM_CONTACT depending on the
 * overload.
 */
package net.cynefen.ares.mail.ui.activity.compose;

import android.content.Context;

import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;

import org.apache.commons.lang3.StringUtils;

public class RecipientPrensenter {

    private BaseContactManager baseContactManager;

    private MailComposeActivity.MailComposeRecipientViewController mailComposeRecipientViewController;

    private Context mContext;

    public RecipientPrensenter(MailComposeActivity.MailComposeRecipientViewController mailComposeRecipientViewController, Context context) {
        this.mailComposeRecipientViewController = mailComposeRecipientViewController;
        // Registers the back-reference on the controller, so the controller passed in must not be
        // null.
        this.mailComposeRecipientViewController.setRecipientPrensenter(this);
        // The contact manager singleton is fetched once and reused by every add method.
        this.baseContactManager = BaseContactManager.getInstance();
        this.mContext = context;
    }

    public void addToRecipient(String emailAddress, String displayName) {
        // Null, empty or whitespace-only addresses return here, so nothing reaches the controller.
        if (StringUtils.isBlank(emailAddress)) {
            return;
        }
        addToRecipient(new String[]{emailAddress}, displayName);
    }

    /**
     * @param recipient   email addresses to add
     * @param displayName name used for addresses that are not known contacts
     */
    public void addToRecipient(String[] recipient, String displayName) {
        // Builds one contact per address, in input order; an empty array still reaches the
        // controller as an empty batch.
        int recipientCount = recipient.length;
        BaseContact baseContacts[] = new BaseContact[recipientCount];
        for (int i = 0; i < recipientCount; i++) {
            // The lookup is scoped to the default account's email, and that account is fetched
            // again on every iteration.
            BaseContact baseContact = baseContactManager.getContact(recipient[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (baseContact == null) {
                // Every address in the batch that has no saved contact gets this same display
                // name.
                baseContact = baseContactManager.buildTempContact(recipient[i], displayName);
            }
            baseContacts[i] = baseContact;
        }
        mailComposeRecipientViewController.addToRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_SEARCH);
    }

    /**
     * @param recipient   email addresses to add
     * @param displayName names matching the addresses; missing ones fall back to the address's local part
     */
    public void addToRecipient(String[] recipient, String[] displayName) {
        int recipientCount = recipient.length;
        BaseContact baseContacts[] = new BaseContact[recipientCount];
        for (int i = 0; i < recipientCount; i++) {
            // The name array may be null or shorter than the address array; for example, with
            // three addresses and two names, the third address takes the fallback below.
            if (displayName != null && i < displayName.length) {
                baseContacts[i] = baseContactManager.buildTempContact(recipient[i], displayName[i]);
            } else {
                baseContacts[i] = baseContactManager.buildTempContact(recipient[i], recipient[i].split("@")[0]);
            }
        }
        // Contacts here are always temporary, because this overload never looks up saved contacts.
        mailComposeRecipientViewController.addToRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_CONTACT);
    }

    public void addCcRecipient(String emailAddress) {
        if (StringUtils.isBlank(emailAddress)) {
            return;
        }
        addCcRecipient(new String[]{emailAddress});
    }

    /**
     * @param recipient   email addresses to add
     * @param displayName names used for addresses that are not known contacts
     */
    public void addCcRecipient(String[] recipient, String[] displayName) {
        int length = recipient.length;
        BaseContact baseContacts[] = new BaseContact[length];
        for (int i = 0; i < length; i++) {
            BaseContact contact = baseContactManager.getContact(recipient[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (contact == null) {
                // displayName is indexed without a bounds check, so it must be non-null and cover
                // every index whose address has no saved contact.
                contact = baseContactManager.buildTempContact(recipient[i], displayName[i]);
            }
            baseContacts[i] = contact;
        }
        mailComposeRecipientViewController.addCcRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_CONTACT);
    }

    /**
     * @param recipient email addresses to add
     */
    public void addCcRecipient(String[] recipient) {
        int length = recipient.length;
        BaseContact baseContacts[] = new BaseContact[length];
        for (int i = 0; i < length; i++) {
            BaseContact contact = baseContactManager.getContact(recipient[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (contact == null) {
                // The one-argument builder is used here, which leaves the name for unknown
                // addresses to the contact manager.
                contact = baseContactManager.buildTempContact(recipient[i]);
            }
            baseContacts[i] = contact;
        }
        // Cc entries given without names are tagged as search additions, while the overload that
        // takes names tags its entries as contact additions.
        mailComposeRecipientViewController.addCcRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_SEARCH);
    }


    public void addBccRecipient(String emailAddress) {
        if (StringUtils.isBlank(emailAddress)) {
            return;
        }
        addBccRecipient(new String[]{emailAddress});
    }

    /**
     * @param recipient   email addresses to add
     * @param displayName names used for addresses that are not known contacts
     */
    public void addBccRecipient(String[] recipient, String[] displayName) {
        int length = recipient.length;
        BaseContact baseContacts[] = new BaseContact[length];
        for (int i = 0; i < length; i++) {
            BaseContact contact = baseContactManager.getContact(recipient[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (contact == null) {
                // As in the Cc version, displayName must cover every index whose address has no
                // saved contact.
                contact = baseContactManager.buildTempContact(recipient[i], displayName[i]);
            }
            baseContacts[i] = contact;
        }
        mailComposeRecipientViewController.addBccRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_CONTACT);
    }

    /**
     * @param emailAddress email addresses to add
     */
    public void addBccRecipient(String[] emailAddress) {
        int length = emailAddress.length;
        BaseContact baseContacts[] = new BaseContact[length];
        for (int i = 0; i < length; i++) {
            BaseContact contact = baseContactManager.getContact(emailAddress[i], AccountManager.getInstance(mContext).getDefaultAccount().getEmail());
            if (contact == null) {
                // Unknown Bcc addresses get a temporary contact with no caller-supplied name.
                contact = baseContactManager.buildTempContact(emailAddress[i]);
            }
            baseContacts[i] = contact;
        }
        mailComposeRecipientViewController.addBccRecipient(baseContacts, MailComposeActivity.ADD_USER_FROM_SEARCH);
    }
}
