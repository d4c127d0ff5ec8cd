/*
 * Holds one page of groups under the parent id pid. getGroup creates an empty list the first time
 * it finds the field unset, so getGroup and getChildCount never fail on a missing list and the
 * count is then 0.
 */
package com.net.eyou.contactdata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器 q=group 的结果：pid 下的一页分组。
 */
public class GroupReusltEntity {
    private List<GroupEntity> group;
    private String pid;

    /** 从不为 null */
    public List<GroupEntity> getGroup() {
        if (group == null) {
            group = new ArrayList<>();
        }
        return group;
    }

    public String getPid() {
        return pid;
    }

    /** pid 下的分组数 */
    public int getChildCount() {
        return getGroup().size();
    }
}
