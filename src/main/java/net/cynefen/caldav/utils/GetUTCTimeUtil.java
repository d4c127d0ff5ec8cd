/*
 * Converts between the device's local time and UTC as "yyyy-MM-dd HH:mm" style strings.
 * getUTCTimeStr shifts the local Calendar back by its zone and daylight-saving offsets and builds
 * the string field by field. getLocalTimeFromUTC parses such a string as UTC and formats it in the
 * default zone. Both return null on a parse failure, and main prints one round trip.
 */
package net.cynefen.caldav.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class GetUTCTimeUtil {

    /**
     * Shared formatter, used here only to check that the built string parses.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String getUTCTimeStr() {
        StringBuffer UTCTimeBuffer = new StringBuffer();

        //1、取得本地时间
        Calendar cal = Calendar.getInstance();

        //2、取得时间偏移量，获取时区和半球夏令时差
        int timeZoneOff = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOff = cal.get(java.util.Calendar.DST_OFFSET);

        // Subtracting both offsets turns local wall time into UTC wall time. For example, at +8 h
        // with no DST, 28,800,000 ms is taken off, so 14:30 becomes 6:30.
        cal.add(java.util.Calendar.MILLISECOND, -(timeZoneOff + dstOff));

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Fields are appended without zero padding, so 6:05 on day 3 of month 4 gives "4-3 6:5"
        // after the year; the lenient parse below accepts that.
        UTCTimeBuffer.append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minute);
        try {
            format.parse(UTCTimeBuffer.toString());

            return UTCTimeBuffer.toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param UTCTime：这个时间时间是必须是，yyyy-MM-dd HH:mm格式的时间
     */
    public static String getLocalTimeFromUTC(String UTCTime) {
        String localTimeStr = null;
        Date parse;
        try {
            // Parse in UTC and format in the device zone, using local formatters so the shared
            // static formatter keeps its zone.
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // For example, "…06:30" parsed as UTC and formatted in a +8 h zone gives "…14:30"; a
            // badly formed input leaves the result null.
            parse = utcFormat.parse(UTCTime);
            DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            localFormat.setTimeZone(TimeZone.getDefault());
            localTimeStr = localFormat.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTimeStr;
    }

    public static void main(String[] args) {
        String utcTimeStr = getUTCTimeStr();
        System.out.println(utcTimeStr);
        System.out.println(getLocalTimeFromUTC(utcTimeStr));

    }

}
