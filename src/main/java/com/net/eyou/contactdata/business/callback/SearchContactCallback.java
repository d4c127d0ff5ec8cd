/*
 * One result method; the keyword comes back with the list, so a caller can tell which query a
 * result belongs to.
 */
package com.net.eyou.contactdata.business.callback;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import java.util.List;

/** 搜索联系人的结果，带上搜索的关键字 */
public interface SearchContactCallback {
    void searchContactCallback(String keyword, List<ContactInfoWrapper> searchContacts);
}
