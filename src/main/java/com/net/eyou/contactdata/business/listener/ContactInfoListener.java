/*
 * Observer for contact changes: one call per changed address with ADD, UPDATE or DELETE, or a
 * single reload call when no one address applies.
 */
package com.net.eyou.contactdata.business.listener;

/** 联系人数据变化的通知，由 ContactManager 在写入后发出 */
public interface ContactInfoListener {
    enum ContactInfoChangeMode {
        ADD, UPDATE, DELETE
    }

    void onContactInfoChanged(String contactEmail, ContactInfoChangeMode changeMode);

    /** 批量变化，没有单个地址，需要整体重新加载 */
    void onNeedReloadContactsInfo();
}
