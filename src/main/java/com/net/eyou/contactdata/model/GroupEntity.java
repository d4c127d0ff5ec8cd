/*
 * A serializable holder for one group's id and name, set through plain setters and read back
 * unchanged through the getters.
 */
package com.net.eyou.contactdata.model;

import java.io.Serializable;

/**
 * 通讯录中的一个分组/部门（服务器 q=group 返回的 group 项，也从 enterprise_department 表读出）。
 */
public class GroupEntity implements Serializable {
    private String group_id;
    private String group_name;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
