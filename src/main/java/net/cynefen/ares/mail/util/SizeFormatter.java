package net.cynefen.ares.mail.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Attachment sizes as the screens show them, e.g. "1.2 MB".
 */
public class SizeFormatter {

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
