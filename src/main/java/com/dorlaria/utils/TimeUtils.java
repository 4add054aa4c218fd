/*
 * Millisecond constants plus helpers that format durations as clock text or with localized units,
 * and compare two instants by calendar day or year. Month and year are fixed spans of 30 and 365
 * days, not calendar lengths.
 */
package com.dorlaria.utils;

import android.content.Context;

import com.dorlaria.R;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static final long ONE_SECOND_MILLIS = 1000;
    public static final long ONE_MINUTE_MILLIS = 60 * ONE_SECOND_MILLIS;
    public static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
    public static final long HALF_HOUR_MILLIS = 30 * ONE_MINUTE_MILLIS;
    public static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;
    public static final long ONE_WEEK_MILLIS = 7 * ONE_DAY_MILLIS;
    public static final long ONE_MONTH_MILLIS = 30 * ONE_DAY_MILLIS;
    public static final long HALF_MONTH_MILLIS = 15 * ONE_DAY_MILLIS;
    public static final long ONE_YEAR_MILLIS = 365 * ONE_DAY_MILLIS;
    public static final int TIME_MSEC_60 = 60;

    /**
     * 把秒数转为带单位的时分秒
     *
     * @param second   秒
     */
    public static String StringformatTimeStringWithUnit(long second, Context context) {
        long h = second / 3600;
        long m = second / 60 % 60;
        long s = second % 60;
        if (h > 0)
            return h + context.getResources().getString(R.string.unit_hour) + m + context.getResources().getString(R.string.unit_minute) + s + context.getResources().getString(R.string.unit_second);
        else
            return m + context.getResources().getString(R.string.unit_minute) + s + context.getResources().getString(R.string.unit_second);
    }

    /**
     * Splits milliseconds the same way and adds hundredths (x). For example, 3723450 gives
     * "01:02:03:45" with isHaveMs, while 83450 gives "01:23:45" because zero hours are dropped.
     * The three-part form therefore means m:s:x or h:m:s, depending on the flag and the hours.
     */
    public static String formatTimeString(long ms, boolean isHaveMs) {
        long h = ms / ONE_HOUR_MILLIS;
        long m = ms / ONE_MINUTE_MILLIS % 60;
        long s = ms / ONE_SECOND_MILLIS % 60;
        long x = ms % 1000 / 10;
        if (isHaveMs) {
            if (h > 0)
                return String.format("%02d:%02d:%02d:%02d", h, m, s, x);
            return String.format("%02d:%02d:%02d", m, s, x);
        } else {
            if (h > 0)
                return String.format("%02d:%02d:%02d", h, m, s);
            return String.format("%02d:%02d", m, s);
        }
    }

    /**
     * 获取毫秒
     */
    public static String getFormatTimeMillisString(long ms) {
        // Hundredths of the current second, padded to two digits: 1234 gives "23" and 1050 gives
        // "05".
        long x = ms % 1000 / 10;
        StringBuilder builder = new StringBuilder();
        if (x < 10) {
            builder.append("0");
        }
        builder.append(x);
        return builder.toString();
    }

    /**
     * Uses the default time zone and compares both day of year and year, so the same date in
     * different years is not the same day.
     */
    public static boolean isSameDay(long start, long end) {
        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(start);

        Calendar predateTime = Calendar.getInstance();
        predateTime.setTimeInMillis(end);
        return pre.get(Calendar.DAY_OF_YEAR) == predateTime.get(Calendar.DAY_OF_YEAR) && TimeUtils.isSameYear(start, end);
    }

    public static boolean isSameDay(Date start, Date end) {
        return isSameDay(start.getTime(), end.getTime());
    }

    public static boolean isSameYear(long start, long end) {
        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(start);

        Calendar predateTime = Calendar.getInstance();
        predateTime.setTimeInMillis(end);
        return pre.get(Calendar.YEAR) == predateTime.get(Calendar.YEAR);
    }

    public static boolean isSameYear(Date start, Date end) {
        return isSameYear(start.getTime(), end.getTime());
    }
}
