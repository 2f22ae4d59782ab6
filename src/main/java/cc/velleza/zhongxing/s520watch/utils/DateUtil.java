package cc.velleza.zhongxing.s520watch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the app shows them, in the phone's time zone.
 */
public class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /** The date in the pattern; "" for no date. */
    public static String format(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String format(Date date) {
        return format(DATE_TIME, date);
    }

    /** The text read with the pattern, or null when it does not fit. */
    public static Date parse(String pattern, String text) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDateString() {
        return format(DATE, new Date());
    }

    /** The date as yyyy-MM-dd HH:mm:ss. */
    public static String getDateString(Date date) {
        return format(DATE_TIME, date);
    }
}
