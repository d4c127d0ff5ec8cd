/*
 * Reports an update with the contact it concerns, plus the exception when the update failed.
 */
package com.net.eyou.contactdata.business.callback;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

/** 修改联系人的结果 */
public interface UpdateContactCallback {
    void updateContactSuccess(ContactInfoWrapper contactInfoWrapper);

    void updateContactFail(ContactInfoWrapper contactInfoWrapper, Exception exception);
}
