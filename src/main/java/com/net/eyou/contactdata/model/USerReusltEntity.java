/*
 * Holds one page of members for group pid. getUser returns an empty list rather than null when no
 * members were set.
 */
package com.net.eyou.contactdata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器 q=user 的结果：分组 pid 中的一页成员。
 */
public class USerReusltEntity {
    private List<UserEntity> user;
    private String pid;

    /** 从不为 null */
    public List<UserEntity> getUser() {
        if (user == null) {
            user = new ArrayList<>();
        }
        return user;
    }

    public String getPid() {
        return pid;
    }
}
