/*
 * Static string helpers for contact data: an emptiness check, an email address shape check, and
 * the part of an address before its "@"; none of them throws on null.
 */
package com.net.eyou.contactdata.util;

import java.util.regex.Pattern;

/**
 * 通讯录用到的字符串工具。
 */
public class StringUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$");

    /** null 或长度为 0 */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 形如 user@domain.tld 的地址（前后不许有空白） */
    public static boolean isValidEmailAddress(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /** "@" 之前的部分；没有 "@" 时返回原串，null 返回 "" */
    public static String getEmailPrefix(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }
}
