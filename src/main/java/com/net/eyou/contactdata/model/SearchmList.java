/*
 * Wraps a mailing-list search result. getMlist creates an empty list when none was set, so callers
 * can loop over it without a null check, and each Mlist is read-only through its two getters.
 */
package com.net.eyou.contactdata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器 q=search_mlist（邮件列表/群组搜索）的结果。
 */
public class SearchmList {
    private List<Mlist> mlist;

    /** 从不为 null */
    public List<Mlist> getMlist() {
        if (mlist == null) {
            mlist = new ArrayList<>();
        }
        return mlist;
    }

    /** 一个邮件列表：地址和名称 */
    public static class Mlist {
        private String email;
        private String name;

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }
    }
}
