/*
 * Receives a loaded list of contacts in a single call.
 */
package net.cynefen.ares.framework.contact.callback;

import java.util.List;

import net.cynefen.ares.framework.contact.BaseContact;

public interface LoadMemberContactCallback {
    void loadMemberContactCallback(List<BaseContact> contacts);
}
