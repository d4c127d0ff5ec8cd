/*
 * Sorts contacts into letter sections and derives the data for a letter index.
 * groupContactsByFirstChar orders the list, letterPositionMap then gives the start position of
 * each section in that ordered list, and toAlphabeticalString orders a string of index letters the
 * same way. All three share firstLetter and letterOrder, so the sections, the positions and the
 * index strip agree.
 */
package com.net.eyou.contactdata.util;

import com.net.eyou.contactdata.model.ContactInfoWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.CharUtils;

/**
 * 按邮箱首字母给联系人分组（A-Z，其余字符归入 '#'，'#' 排在最后），供带字母索引的列表使用。
 */
public class ContactUtil {

    /** 邮箱首字母（转大写），不是 A-Z 时为 '#'；与适配器显示字母条的规则一致 */
    private static char firstLetter(ContactInfoWrapper contact) {
        // A null or empty address falls into the '#' section instead of failing.
        String email = contact.contactInfo.getEmail();
        if (email == null || email.isEmpty()) {
            return '#';
        }
        // Title case maps a lowercase first letter to uppercase, so "bob@x" files under 'B'.
        // Digits, symbols and non-ASCII letters end up as '#'.
        char letter = Character.toTitleCase(email.charAt(0));
        return CharUtils.isAsciiAlphaUpper(letter) ? letter : '#';
    }

    private static int letterOrder(char letter) {
        // Giving '#' the highest char value puts it after every letter. For example, 'A' against
        // '#' gives 65 - 65535, which is negative, so 'A' sorts first. The difference always fits
        // in an int.
        return letter == '#' ? Character.MAX_VALUE : letter;
    }

    /** 返回新列表：按首字母排序，同一字母内按邮箱排序（忽略大小写） */
    public static List<ContactInfoWrapper> groupContactsByFirstChar(List<ContactInfoWrapper> contacts) {
        // The sort works on a copy, so the caller's list keeps its order.
        List<ContactInfoWrapper> grouped = new ArrayList<>(contacts);
        Collections.sort(grouped, new Comparator<ContactInfoWrapper>() {
            @Override
            public int compare(ContactInfoWrapper a, ContactInfoWrapper b) {
                int byLetter = letterOrder(firstLetter(a)) - letterOrder(firstLetter(b));
                if (byLetter != 0) {
                    return byLetter;
                }
                // Inside one letter, entries compare by the wrapper's email, ignoring case.
                return a.getEmail().compareToIgnoreCase(b.getEmail());
            }
        });
        return grouped;
    }

    /** 已分组列表中每个字母第一次出现的位置 */
    public static Map<Character, Integer> letterPositionMap(List<ContactInfoWrapper> groupedContacts) {
        // The input must already be grouped, because only the first index of each letter is kept.
        // For example, [alice, amy, bob, 9z] gives A:0, B:2, #:3. The LinkedHashMap keeps the
        // letters in list order.
        Map<Character, Integer> positions = new LinkedHashMap<>();
        for (int i = 0; i < groupedContacts.size(); i++) {
            char letter = firstLetter(groupedContacts.get(i));
            if (!positions.containsKey(letter)) {
                positions.put(letter, i);
            }
        }
        return positions;
    }

    /** 把字母排成 A-Z 的顺序，'#' 放最后，例如 "#CA" 变成 "AC#" */
    public static String toAlphabeticalString(String letters) {
        Character[] chars = new Character[letters.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = letters.charAt(i);
        }
        // Uses the same order as the contact sort, so the index strip lists letters in section
        // order. Characters other than '#' sort by their char value.
        Arrays.sort(chars, new Comparator<Character>() {
            @Override
            public int compare(Character a, Character b) {
                return letterOrder(a) - letterOrder(b);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (Character c : chars) {
            sb.append(c.charValue());
        }
        return sb.toString();
    }
}
