/*
 * A plain mutable bean with no logic. Every field is filled separately through its setter, and
 * nothing ties the fields together or checks them. The two booleans read false and the strings
 * read null until a setter is called.
 */
package com.net.eyou.contactdata.model.eis;

/**
 * 一个联系人在 eis (企业通讯录) 中的信息：enterprise_contacts 一行加上所在部门名和是否领导。
 */
public class ContactEISInfo {
    private String email;
    private String name;
    private String nickName;
    private String avatarHash;
    /**
     * False until setUsedMailChat(true) is called; a new instance never reports this on its own.
     */
    private boolean usedMailChat;
    private String company;
    private String phone;
    /**
     * Holds a department name for display, not a group id, so it cannot be used to look up a
     * group.
     */
    private String department;
    /**
     * False by default; only setLeader changes it.
     */
    private boolean leader;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarHash() {
        return avatarHash;
    }

    public void setAvatarHash(String avatarHash) {
        this.avatarHash = avatarHash;
    }

    public boolean isUsedMailChat() {
        return usedMailChat;
    }

    public void setUsedMailChat(boolean usedMailChat) {
        this.usedMailChat = usedMailChat;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }
}
