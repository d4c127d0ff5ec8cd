/*
 * Serializable holder for a contact's remark fields, keyed by email. Phones live in one
 * comma-joined string: clearPhones empties it and addPhone appends one number, so a full list is
 * rebuilt by clearing and then adding each number in order.
 */
package com.net.eyou.contactdata.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 联系人备注信息，对应 contacts_remark 表的一行。电话以逗号分隔存成一个字符串。
 */
public class ContactRemarkInfo implements Serializable {
    /**
     * No serialVersionUID is declared here either, so changing the fields breaks reading copies
     * serialized before the change.
     */
    private String email;
    private String name;
    private String company;
    private String department;
    private String position;
    private String phones;
    private String address;
    private String others;
    private boolean important;
    private String worknum;
    private String workphones;
    private String faxwork;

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

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public String getWorknum() {
        return worknum;
    }

    public String getWorkphones() {
        return workphones;
    }

    public String getFaxwork() {
        return faxwork;
    }

    public void clearPhones() {
        // Sets null, not ""; addPhone treats both as empty.
        phones = null;
    }

    /** 追加一个电话，空白的忽略；多个电话用逗号连接 */
    public void addPhone(String phone) {
        // Blank input is skipped, so no empty entries such as "1,,2" appear.
        if (StringUtils.isBlank(phone)) {
            return;
        }
        // Adding "123" then "456" gives "123,456". The number is neither trimmed nor checked for
        // commas, so "1,2" added once reads back as two numbers.
        phones = StringUtils.isEmpty(phones) ? phone : phones + "," + phone;
    }
}
