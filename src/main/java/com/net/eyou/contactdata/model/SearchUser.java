/*
 * Wraps the user list of a user search. The nested UserBean is the row type shared by search
 * results, and its two factory methods turn a local contact or a mailing list into that same row
 * shape.
 */
package com.net.eyou.contactdata.model;

import java.util.List;

import net.cynefen.ares.account.contact.LocalContact;

/**
 * 服务器 q=search_user 的结果。
 */
public class SearchUser {
    /**
     * There is no lazy fallback here, unlike the other result classes, so getUser returns null
     * whenever this field was never filled.
     */
    private List<UserBean> user;

    public List<UserBean> getUser() {
        return user;
    }

    public static class UserBean {
        private String acct_name;
        private String domain_name;
        private String real_name;
        private String role;
        /** 部门路径，每项是一串部门名 */
        private List<List<String>> gn;
        private String org_unit;

        /** 本地联系人（发信时记下的收件人）转成搜索结果 */
        public static UserBean getUserBeanforLocal(LocalContact localContact) {
            // Copies the five matching fields one by one; gn has no counterpart in a local contact
            // and stays null.
            UserBean bean = new UserBean();
            bean.acct_name = localContact.getAcct_name();
            bean.domain_name = localContact.getDomain_name();
            bean.real_name = localContact.getReal_name();
            bean.role = localContact.getRole();
            bean.org_unit = localContact.getOrg_unit();
            return bean;
        }

        /** 邮件列表转成搜索结果，地址拆成帐号和域 */
        public static UserBean getUserBean(SearchmList.Mlist mlist) {
            UserBean bean = new UserBean();
            String email = mlist.getEmail() == null ? "" : mlist.getEmail();
            int at = email.indexOf('@');
            bean.acct_name = at < 0 ? email : email.substring(0, at);
            bean.domain_name = at < 0 ? "" : email.substring(at + 1);
            bean.real_name = mlist.getName();
            return bean;
        }

        public String getAcct_name() {
            return acct_name;
        }

        public String getDomain_name() {
            return domain_name;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getRole() {
            return role;
        }

        public List<List<String>> getGn() {
            return gn;
        }

        public String getOrg_unit() {
            return org_unit;
        }
    }
}
