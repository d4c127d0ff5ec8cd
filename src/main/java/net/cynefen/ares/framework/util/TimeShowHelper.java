/*
 * Formats a moment as a short label relative to now with Joda-Time: clock time for today,
 * "yesterday" plus clock time, a weekday name within the last week, month-day within this year,
 * otherwise the full date. Weekday names are loaded from application string resources when the
 * class initializes and again on each init call, and the stored locale is used for every pattern.
 */
package net.cynefen.ares.framework.util;

import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.R;

import org.joda.time.DateTime;

public class TimeShowHelper {

    /**
     * Indexed 1 to 7 to match Joda's getDayOfWeek, where 1 is Monday and 7 Sunday; slot 0 stays
     * null.
     */
    private static String[] sWeekDays = new String[8];
    private static Locale sLocal;


    static {
        // Runs on first use of the class and reads strings through
        // MailChatApplication.getInstance(), so the application instance must already be available
        // then.
        init(Locale.getDefault());
    }


    public static void init(Locale locale) {
        // The locale only changes formatting; the weekday names come from the application's
        // current resources whatever locale is passed.
        sLocal = locale;
        sWeekDays[1] = getString(R.string.Monday);
        sWeekDays[2] = getString(R.string.Tuesday);
        sWeekDays[3] = getString(R.string.Wednesday);
        sWeekDays[4] = getString(R.string.Thursday);
        sWeekDays[5] = getString(R.string.Friday);
        sWeekDays[6] = getString(R.string.Saturday);
        sWeekDays[7] = getString(R.string.Sunday);
    }

    public static String getTimeShowString(Date date) {
        DateTime showDateTime = new DateTime(date);
        DateTime todayDateTime = DateTime.now();
        // Checks go from narrowest to widest and the first match wins, so a time from yesterday
        // evening gets the yesterday label, not its weekday.
        if (isSameDay(todayDateTime, showDateTime)) {
            return getShowStringInDay(showDateTime);
        } else if (isYesterday(todayDateTime, showDateTime)) {
            return getString(R.string.yesterday) + " " + getShowStringInDay(showDateTime);
        }
        // Example: now is Wednesday 10:00; the previous Thursday 09:00 is after last Wednesday
        // 00:00, so it shows Thursday's name, and last Wednesday 09:00 also passes and shows
        // Wednesday's.
        if (isIn7Days(todayDateTime, showDateTime)) {
            return sWeekDays[showDateTime.getDayOfWeek()];
        }
        if (isSameYear(todayDateTime, showDateTime)) {
            return showDateTime.toString("MM-dd", sLocal);
        }
        return showDateTime.toString("yyyy-MM-dd", sLocal);
    }

    public static String getTimeShowString(long timeStamp) {
        return getTimeShowString(new Date(timeStamp));
    }


    private static boolean isChineseArea() {
        return (sLocal.equals(Locale.CHINA) || sLocal.equals(Locale.CHINESE) || sLocal.equals(Locale.SIMPLIFIED_CHINESE));
    }


    private static boolean is24HourFormat() {
        return DateFormat.is24HourFormat(MailChatApplication.getInstance());
    }

    private static String getString(int res) {
        return MailChatApplication.getInstance().getString(res);
    }

    private static String getShowStringInDay(DateTime time) {
        // Always 24-hour HH:mm, for example 21:05, whatever the device setting.
        return time.toString("HH:mm", sLocal);
    }

    public static boolean isSameDay(DateTime firstDate, DateTime secondDate) {
        return firstDate.getYear() == secondDate.getYear()
                &&
                firstDate.getDayOfYear() == secondDate.getDayOfYear();
    }


    public static boolean isYesterday(DateTime firstDate, DateTime secondDate) {
        // True when secondDate falls after the start of the day before firstDate and before the
        // start of firstDate's day; the first test is strict, so exactly midnight at the start of
        // yesterday does not count.
        return firstDate.minusDays(1).withMillisOfDay(0).isBefore(secondDate.getMillis())
                &&
                secondDate.isBefore(firstDate.withMillisOfDay(0));
    }


    public static boolean isIn7Days(DateTime firstDate, DateTime secondDate) {
        // Only a lower bound: anything after midnight seven days before firstDate passes,
        // including times later than firstDate.
        return firstDate.minusDays(7).withMillisOfDay(0).isBefore(secondDate.getMillis());
    }

    public static boolean isSameYear(DateTime firstDate, DateTime secondDate) {
        return firstDate.getYear() == secondDate.getYear();
    }

}
