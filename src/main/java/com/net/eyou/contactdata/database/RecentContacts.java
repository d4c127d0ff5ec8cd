/*
 * Holds the two contact lists of a server reply, each entry an address and a name with no setters.
 * Each getter stores an empty list the first time it finds none, so later calls return that same
 * list and additions to it are kept.
 */
package com.net.eyou.contactdata.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器 q=contacts 的结果：最近联系人和推荐联系人。两个列表从不为 null。
 */
public class RecentContacts {
    private List<Contact> recent_contacts;
    private List<Contact> recommended_contacts;

    public List<Contact> getRecent_contacts() {
        if (recent_contacts == null) {
            recent_contacts = new ArrayList<>();
        }
        return recent_contacts;
    }

    public List<Contact> getRecommended_contacts() {
        if (recommended_contacts == null) {
            recommended_contacts = new ArrayList<>();
        }
        return recommended_contacts;
    }

    /** ei 是邮箱地址 */
    public static class Contact {
        private String ei;
        private String name;

        public String getEi() {
            return ei;
        }

        public String getName() {
            return name;
        }
    }
}
