package net.cynefen.ares.framework.util;

import android.util.Patterns;

/**
 * commons-lang3's StringUtils (isBlank, isEmpty, equals, ...) plus the mail client's own checks.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
    private static final String DOMAIN_35CN = "@35.cn";
    private static final String DOMAIN_CHINA_CHANNEL = "@china-channel.com";

    public static boolean isValidEmailAddress(String address) {
        return isNotBlank(address) && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return isValidEmailAddress(text);
    }

    /**
     * Full-width characters (U+FF01..U+FF5E and the ideographic space) to their ASCII forms, so
     * "ａｂ＠ｃ．ｃｏｍ" typed with a Chinese input method becomes "ab@c.com".
     */
    public static String qj2bj(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** The alias domain to the one used for contacts, as MailListFragment.filterEmailString does. */
    public static String replaceChinaChannelto35cn(String email) {
        if (isBlank(email)) {
            return email;
        }
        return email.replace(DOMAIN_CHINA_CHANNEL, DOMAIN_35CN);
    }

    public static String replace35cnToChinaChannel(String email) {
        if (isBlank(email)) {
            return email;
        }
        return email.replace(DOMAIN_35CN, DOMAIN_CHINA_CHANNEL);
    }

    /** Only the digits of a phone number: "+86 138-0000" gives "861380000". */
    public static String fetchNumberChars(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
