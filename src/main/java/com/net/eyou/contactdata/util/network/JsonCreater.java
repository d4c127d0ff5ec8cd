/*
 * Turns a list of email addresses into a JSON array in list order, keeping duplicates; an empty
 * list gives [].
 */
package com.net.eyou.contactdata.util.network;

import java.util.List;

import org.json.JSONArray;

/**
 * 通讯录请求参数的 JSON。
 */
public class JsonCreater {

    /** 同步联系人资料（/user/contacts 的 data 字段）：要查询的邮箱地址数组 */
    public static JSONArray createSyncContactsParam(List<String> contacts) {
        JSONArray array = new JSONArray();
        for (String contact : contacts) {
            array.put(contact);
        }
        return array;
    }
}
