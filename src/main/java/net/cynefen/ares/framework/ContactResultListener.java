/*
 * Receives the processed contacts once contact handling finishes.
 */
package net.cynefen.ares.framework;

import java.util.List;

import net.cynefen.ares.framework.contact.BaseContact;

public interface ContactResultListener {

    /**
     * 联系人处理后的回调
     * @param contacts
     */
    void getResult(List<BaseContact> contacts);
}
