/*
 * Delivers both lists together in one success call, important contacts first and frequent second,
 * or the exception if loading failed.
 */
package com.net.eyou.contactdata.business.callback;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import java.util.List;

/** 加载重要联系人和频繁联系人的结果 */
public interface LoadImportantAndFrequentContactCallback {
    void loadImportantAndFrequentContactSuccess(List<ContactInfoWrapper> importantContacts, List<ContactInfoWrapper> frequentContacts);

    void loadImportantAndFrequentContactFail(Exception e);
}
