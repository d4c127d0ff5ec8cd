package com.net.eyou.contactdata.business.listener;

/** eis (企业通讯录) 数据变化的通知 */
public interface EISInfoListener {
    void notifyEISInfoUpdate();
}
