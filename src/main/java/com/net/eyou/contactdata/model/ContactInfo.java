/*
 * Plain Serializable data holder whose getters and setters do no checks. One group of fields
 * follows the contact table's columns; a second, eis-prefixed group carries the enterprise
 * directory's values for the same address, and nothing here merges the two. Only the four avatar
 * methods compute anything, each from a single hash field.
 */
package com.net.eyou.contactdata.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 联系人基本信息，对应 contact 表的一行，另带上 eis (企业通讯录) 中同一地址的信息。
 * 头像地址就是头像 hash，小头像在 hash 后加 "_small"（同 EISNode）。
 */
public class ContactInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing
     * or retyping a field makes objects serialized before the change fail to deserialize with
     * InvalidClassException.
     */
    private String email;
    private String name;
    private String company;
    private String department;
    private String position;
    /**
     * Counts are stored as given; no method here increments them or keeps them from going
     * negative.
     */
    private int sendCount;
    private int receiveCount;
    private boolean deleted;
    private String avatarHash;
    private boolean EISContact;
    /**
     * usedMailChat belongs to the contact row and eisUsedMailChat to the eis data; they are set
     * and read separately.
     */
    private boolean usedMailChat;
    private String mailName;
    private String phone;
    /**
     * The underscore stays in the accessor names too: getWork_num and setWork_num.
     */
    private String work_num;
    private String workphones;
    private String faxwork;

    private String eisName;
    private String eisNickName;
    private String eisAvatarHash;
    private boolean eisUsedMailChat;
    private String eisCompany;
    private String eisPhone;
    private String eisDepartment;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getAvatarHash() {
        return avatarHash;
    }

    public void setAvatarHash(String avatarHash) {
        this.avatarHash = avatarHash;
    }

    public boolean isEISContact() {
        return EISContact;
    }

    public void setEISContact(boolean EISContact) {
        this.EISContact = EISContact;
    }

    public boolean isUsedMailChat() {
        return usedMailChat;
    }

    public void setUsedMailChat(boolean usedMailChat) {
        this.usedMailChat = usedMailChat;
    }

    public String getMailName() {
        return mailName;
    }

    public void setMailName(String mailName) {
        this.mailName = mailName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWork_num() {
        return work_num;
    }

    public void setWork_num(String work_num) {
        this.work_num = work_num;
    }

    public String getWorkphones() {
        return workphones;
    }

    public String getFaxwork() {
        return faxwork;
    }

    public void setEisName(String eisName) {
        this.eisName = eisName;
    }

    public void setEisNickName(String eisNickName) {
        this.eisNickName = eisNickName;
    }

    public void setEisAvatarHash(String eisAvatarHash) {
        this.eisAvatarHash = eisAvatarHash;
    }

    public boolean isEisUsedMailChat() {
        return eisUsedMailChat;
    }

    public void setEisUsedMailChat(boolean eisUsedMailChat) {
        this.eisUsedMailChat = eisUsedMailChat;
    }

    public String getEisCompany() {
        return eisCompany;
    }

    public void setEisCompany(String eisCompany) {
        this.eisCompany = eisCompany;
    }

    public String getEisPhone() {
        return eisPhone;
    }

    public void setEisPhone(String eisPhone) {
        this.eisPhone = eisPhone;
    }

    public String getEisDepartment() {
        return eisDepartment;
    }

    public void setEisDepartment(String eisDepartment) {
        this.eisDepartment = eisDepartment;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    /** 联系人自己的头像，没有 hash 时为 null */
    public String getAvatarUrl() {
        // isBlank covers null, "" and whitespace such as "  ", so an empty-looking hash never
        // comes back as a URL; any other hash is returned unchanged, e.g. "ab12" gives "ab12".
        return StringUtils.isBlank(avatarHash) ? null : avatarHash;
    }

    public String getAvatarUrl_S() {
        // Same test on the same field: "ab12" gives "ab12_small", and a blank hash gives null
        // rather than "_small" alone.
        return StringUtils.isBlank(avatarHash) ? null : avatarHash + "_small";
    }

    /** eis 记录的头像，没有 hash 时为 null */
    public String getEISAvatarUrl() {
        // Reads eisAvatarHash only and never falls back to avatarHash, so a contact whose only
        // hash is its own gets null here.
        return StringUtils.isBlank(eisAvatarHash) ? null : eisAvatarHash;
    }

    public String getEISAvatarUrl_S() {
        // Small form of the eis hash: "cd34" gives "cd34_small", and a blank hash gives null.
        return StringUtils.isBlank(eisAvatarHash) ? null : eisAvatarHash + "_small";
    }
}
