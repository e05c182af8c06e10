/*
 * Converts text in the form "yyyy-MM-dd HH:mm:ss" into a Calendar, and formats a Calendar as
 * Japanese-style text accurate to the minute.
 */
package jp.co.syvovio.news24.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String DATE_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_YMDHM = "yyyy年MM月dd日 HH:mm";

    /**
     * Parses the seconds form DATE_YMDHMS. Unparsable input silently yields the current time
     * instead of failing.
     */
    public static Calendar ymdhmsToCal(final String str) {
        // A fresh formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Parsing and Calendar.getInstance both use the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(DATE_YMDHMS, Locale.JAPAN);
        Date date;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String calToYMDHM(final Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_YMDHM, Locale.JAPAN);
        // Seconds are dropped without rounding, so 09:05:59 prints as 09:05.
        return sdf.format(calendar.getTime());
    }
}
