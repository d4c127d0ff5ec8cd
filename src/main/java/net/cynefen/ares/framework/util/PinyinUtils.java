package net.cynefen.ares.framework.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Index letters for contact lists: Chinese characters give the first letter of their pinyin.
 */
public class PinyinUtils {

    /**
     * The upper-case initials of text: "张三" gives "ZS", "Bob Li" gives "BOBLI"; characters that
     * are neither letters, digits nor Chinese are dropped. "" for null.
     */
    public static String getAlpha(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toUpperCase(c));
                }
                continue;
            }
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                sb.append(Character.toUpperCase(pinyin[0].charAt(0)));
            }
        }
        return sb.toString();
    }

    /** The index letter "A".."Z" of text, or "#" when it starts with anything else. */
    public static String getLetter(String text) {
        String alpha = getAlpha(text);
        if (alpha.length() > 0 && alpha.charAt(0) >= 'A' && alpha.charAt(0) <= 'Z') {
            return alpha.substring(0, 1);
        }
        return "#";
    }
}
