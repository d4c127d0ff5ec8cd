package net.cynefen.ecloud.utils;

import java.util.Locale;

/**
 * Sizes for display.
 */
public class BytetoKbUtils {

    /** A byte count as text, e.g. 512 → "512B", 1536 → "1.50KB", 5 * 1024 * 1024 → "5.00MB". */
    public static String getNetFileSizeDescription(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
