package com.net.eyou.contactdata.database;

/**
 * 通讯录库的列。列名就是常量名 (toString)，常量顺序就是 CREATE TABLE 中列的顺序：
 * ContactRepository 按 ordinal() 和 values().length 从 SELECT * 的结果中按位置取值，
 * 所以增删或调整常量必须同时改 ContactsSchemaDefinition 的建表语句。
 */
public class Schemas {

    /** 表 contact：本地联系人 */
    public enum ContactsSchemaColumns {
        EMAIL, NAME, COMPANY, DEPARTMENT, POSITION, SEND_COUNT, RECEIVE_COUNT, DELETED, AVATAR_HASH,
        IS_EIS_CONTACT, USED_MAILCHAT, MAIL_NAME, PHONE, WORK_NUM
    }

    /** 表 contacts_remark：联系人备注 */
    public enum ContactsRemarkSchemaColumns {
        EMAIL, NAME, COMPANY, DEPARTMENT, POSITION, PHONES, ADDRESS, OTHERS, IMPORTANT
    }

    /** 表 enterprise_contacts：eis 成员 */
    public enum EnterpriseContactsSchemaColumns {
        EMAIL, NAME, NICK_NAME, USED_MAILCHAT, AVATAR_HASH, SORTID, TOPID, PHONE, COMPANY
    }

    /** 表 enterprise_department：eis 部门 */
    public enum EnterpriseDepartmentSchemaColumns {
        ID, NAME, PARENT_ID, SORT_ID, IS_OPEN, MEMBER_TOTAL_COUNT, CHILD_DEPARTMENT_COUNT
    }

    /** 表 enterprise_contacts_department：成员与部门的关系 */
    public enum EnterpriseContactDepartmentSchemaColumns {
        DEPARTMENT_ID, CONTACTS_EMAIL, NAME, IS_LEADER
    }
}
