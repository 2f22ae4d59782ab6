package cn.com.zalrivik.venvy.utils;

import java.util.Calendar;

public class TimeUitl {

    /**
     * True when both times (ms) fall on the same calendar day of the phone's time zone.
     */
    public static boolean isSameDayOfMillis(long millis1, long millis2) {
        Calendar day1 = Calendar.getInstance();
        day1.setTimeInMillis(millis1);
        Calendar day2 = Calendar.getInstance();
        day2.setTimeInMillis(millis2);
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }
}
