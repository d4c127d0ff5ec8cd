/*
 * Implemented by the contact-picking page and called from list adapters. Selection is keyed by
 * email address: the add, remove and toggle calls change the selected set, and the two getters
 * read it back as addresses or as wrapped contacts.
 */
package com.net.eyou.contactdata.ui.interfaces;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import java.util.List;
import java.util.Set;

/**
 * 选择联系人页面（ChooseContactActivity）交给列表适配器的选择接口。
 */
public interface ContactSelector {
    /** 当前已选中的邮箱 */
    Set<String> getSelectedMail();

    /**
     * Returns the selected entries as wrapped contacts rather than as bare addresses.
     */
    List<ContactInfoWrapper> getSelectedContacts();

    void selectedContact(String contact);

    /**
     * Same as the one-argument form but also passes a display name along with the address.
     */
    void selectedContact(String contact, String name);

    /**
     * Batch form of selectedContact for several addresses at once.
     */
    void selectedContacts(List<String> contacts);

    /**
     * Batch form that passes one name along with all the given addresses.
     */
    void selectedContacts(List<String> contacts, String name);

    void unselectContact(String contact);

    /**
     * Batch form of unselectContact.
     */
    void unselectContacts(List<String> contacts);

    /** 已选中则取消，否则选中 */
    void toggleSelect(String address);

    /**
     * Same as toggleSelect(address) but also passes a display name, which is used when the toggle
     * selects.
     */
    void toggleSelect(String address, String name);
}
