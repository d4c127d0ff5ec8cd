package net.cynefen.ares.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * A Unix time stamp as "yyyy-MM-dd HH:mm:ss". Stamps below 10^11 are taken as seconds,
     * larger ones as milliseconds, so "1700000000" and "1700000000000" give the same time.
     */
    public static String stampToDate(String stamp) {
        long time = Long.parseLong(stamp.trim());
        if (time < 100000000000L) {
            time *= 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
