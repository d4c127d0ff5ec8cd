/*
 * Delivers the same-domain contact list, or the exception if loading failed; UI work has to be
 * posted to the main thread.
 */
package com.net.eyou.contactdata.business.callback;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import java.util.List;

/** 加载同域联系人的结果，在线程池中回调 */
public interface LoadSameDomainContactCallback {
    void loadSameDomainContactSuccess(List<ContactInfoWrapper> sameDomainContacts);

    void loadSameDomainContactFail(Exception e);
}
