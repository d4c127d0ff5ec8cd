package net.cynefen.ares.framework.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
    /** For file names: "20240131235959". SimpleDateFormat is not thread-safe: use on the UI thread. */
    public static final SimpleDateFormat DateFormatYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
