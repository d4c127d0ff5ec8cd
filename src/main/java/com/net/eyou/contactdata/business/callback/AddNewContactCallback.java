/*
 * Reports how adding a contact ended, by address: added, failed, or already there.
 */
package com.net.eyou.contactdata.business.callback;

/** 添加联系人的结果，参数为联系人邮箱 */
public interface AddNewContactCallback {
    void addNewContactSuccess(String email);

    void addNewContactFail(String email);

    void contactExist(String email);
}
