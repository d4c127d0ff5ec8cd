package net.cynefen.ares.framework.contact.callback;

import net.cynefen.ares.framework.contact.BaseContact;

public interface LoadContactCallback {
    /** The contact, or null when the account or the contact is unknown. */
    void loadContact(BaseContact contact);
}
