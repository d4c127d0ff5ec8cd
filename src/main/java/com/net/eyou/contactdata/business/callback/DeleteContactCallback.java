/*
 * Reports a deletion by address, with the cause when it failed.
 */
package com.net.eyou.contactdata.business.callback;

/** 删除联系人的结果 */
public interface DeleteContactCallback {
    void deleteSuccess(String email);

    void deleteFail(String email, Exception exception);
}
