/*
 * Static date and time helpers for chat: they turn timestamps or Dates into display strings
 * relative to now, and convert between strings, Dates and epoch milliseconds. The helpers build a
 * new SimpleDateFormat or Calendar per call, in the default time zone and locale. Several display
 * methods share one approach: they format the message date and today as yyyy-MM-dd and parse both
 * back to midnight. Dividing the gap by a day's milliseconds then picks today, yesterday or older
 * wording. Some labels come from app string resources through VPClient, so those methods need its
 * application context.
 */
package com.dorlaria.chat.util;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description 时间处理工具类
 * <p/>
 * 每个月30天，一天二十四个小时，一个小时60分钟，一分钟60秒，毫秒为主标准时间，换算：
 * 秒：1000L
 * 分：1000L * 60
 * 时：1000L * 60 * 60
 * 日：1000L * 60 * 60 * 24
 * 月：1000L * 60 * 60 * 24 * 30
 * 年：1000L * 60 * 60 * 24 * 30 * 12
 */
public class TimeUtil {


    /**
     * SimpleDateFormat patterns; HH is the 0 to 23 hour.
     */
    public static final String PATTERN_YMD = "yyyy-MM-dd";
    public static final String PATTERN_HMS = "HH:mm:ss";
    public static final String PATTERN_HM = "HH:mm";
    public static final String PATTERN_MD = "MM-dd";
    public static final String PATTERN_mdhm = "yyMMddHH";


    /**
     * @param time
     * @return 聊天会话中的时间，气泡中简单时间
     */
    public static String parseTimeDefault(long time) {
        // Calendar.getInstance uses the default time zone, so the same timestamp can display
        // differently on devices in other zones.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        Calendar cNow = Calendar.getInstance();

        // Today gives HH:mm:ss. Another day this year gives month-day followed directly by
        // hour:minute, e.g. 14:20 on the fifth of March becomes 03-0514:20. Any other year, past
        // or future, also gets the year in front.
        if (isSameYear(c, cNow)) {//是否是同一年
            if (isSameDayOfYear(c, cNow)) {//同一天，显示时间
                return formatTime(PATTERN_HMS, time);
            } else {
                return formatTime("MM-ddHH:mm", time);
            }
        }

        return formatTime("yyyy-MM-ddHH:mm", time);
    }

    /**
     * @param time
     * @return 公用的基本时间处理
     */
    public static String parseTimeNormal(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        Calendar cNow = Calendar.getInstance();

        // Today gives 今天, a space and HH:mm.
        if (isSameYear(c, cNow)) {//是否是同一年
            if (isSameDayOfYear(c, cNow)) {//同一天，显示时间
                return "今天 " + formatTime(PATTERN_HM, time);
            } else {

                // Day-of-year difference within the same year; e.g. now day 60 and message day 59
                // give 1 and 昨天 14:20. A later day this year gives a negative value and, like gaps
                // of 2 or more, falls through to MM-dd HH:mm.
                int dayDef = cNow.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
                if (dayDef == 1) {
                    return "昨天 " + formatTime(PATTERN_HM, time);
                }
                return formatTime("MM-dd HH:mm", time);
            }
        }

        // A different year, even the day just before a new year, uses the full date with no space
        // before the time.
        return formatTime("yyyy-MM-ddHH:mm", time);
    }

    /**
     * 后台打印的时间
     *
     * @param time
     * @return
     */
    public static String logTime(long time) {
        return formatTime("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * @param pattern
     * @param time
     * @return 基本方法
     */
    public static String formatTime(String pattern, long time) {
        // A new formatter is created per call because SimpleDateFormat keeps mutable state and is
        // not thread-safe; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(time));
    }

    public static boolean isSameYear(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * 获得同一天
     *
     * @param c1
     * @param c2
     * @return
     */
    public static boolean isSameDayOfYear(Calendar c1, Calendar c2) {
        // Compares only day-of-year, so the same day in different years also matches;
        // parseTimeDefault and parseTimeNormal call isSameYear first.
        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getCurrentYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "";
    }

    /**
     * 私聊和群聊的会话界面时间处理
     */
    public static String getConversationDate(Date sendDate) {
        // Null yields an empty string.
        if (sendDate == null) {
            return "";
        }
        String nowDate = "";
        // 现在时间的日期
        nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 消息时间的日期
        String sendY = new SimpleDateFormat("yyyy-MM-dd").format(sendDate);
        // 比较两个时间相差的天数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, so both values are
            // local midnights and their gap is a whole number of days.
            Date sendDate2 = sdf.parse(sendY);
            Date nowDate2 = sdf.parse(nowDate);
            // Example: a message three days before today gives -259,200,000 / 86,400,000 = -3, and
            // 3 after Math.abs, so past and future gaps are treated alike.
            long field = (sendDate2.getTime() - nowDate2.getTime()) / (24 * 60 * 60 * 1000);
            field = Math.abs(field);
            if (field > 1) {
                // Gaps above 6 days show the weekday name; gaps of 2 to 6 days show the date.
                if (field > 6) {
                    // 返回星期名称
                    return getBeforeDayWeek(sendDate, 0);
                } else {
                    sendDate.getDate();
                    //大于一天的日期格式化yyyy-MM-dd
                    String formatStr = VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate);
                    // The resource text is replaced here, so the pattern used is yyyy-MM-dd.
                    formatStr = String.format("yyyy-MM-dd");
                    SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
                    SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
                    return formatter.format(sendDate);
                }
            } else {
                // A gap of exactly 1 day, in either direction, gives the resource's yesterday text
                // with no time; a gap of 0 gives HH:mm.
                if (field == 1) {
                    return VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate_yesterday);
                } else {
                    SimpleDateFormat sdfhh = new SimpleDateFormat("HH:mm");
                    return sdfhh.format(sendDate);
                }
            }
        } catch (ParseException e) {
        }
        // Reached only when parsing fails, which yields an empty string.
        return "";
    }

    // 返回向前偏移若干天后的星期名称
    public static String getBeforeDayWeek(Date before, int dayOffset) {

        // The array is indexed 0 to 6 from DAY_OF_WEEK minus 1, so it needs at least 7 entries and
        // entry 0 is used for Sunday.
        String[] array = VPClient.getInstance().getApplicationContext()
                .getResources().getStringArray(R.array.datetime_week);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(before);
        int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Moves back dayOffset days before reading the weekday; e.g. a Wednesday with offset 1
        // gives DAY_OF_WEEK 3 (Tuesday) and index 2. The passed Date itself is not moved.
        calendar.add(Calendar.DAY_OF_MONTH, -dayOffset);
        i = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        if (i < 0) {
            i = 0;
        }

        return array[i];
    }

    public static String getChatDateTime(Date sendDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String sendStr = simpleDateFormat.format(sendDate);

        return "";
    }

    public static String getChatItemDate(Date sendDate) {
        // 现在时间的日期
        Calendar calendar = Calendar.getInstance();
        Date nowDate = new Date(System.currentTimeMillis());
        calendar.setTime(nowDate);

        SimpleDateFormat formater;
        Calendar sendCalendar = Calendar.getInstance();
        sendCalendar.setTime(sendDate);
        // Only dates in the current year can get the today or yesterday wording.
        if (sendCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            int dayOfYearOfNow = calendar.get(Calendar.DAY_OF_YEAR);
            int dayOfYearSend = sendCalendar.get(Calendar.DAY_OF_YEAR);
            // A negative diff means earlier in the year. For -1 the Chinese characters in the
            // pattern are copied as literal text, because SimpleDateFormat treats only ASCII
            // letters as pattern letters. A diff of 0 gives HH:mm.
            int diff = dayOfYearSend - dayOfYearOfNow;
            if (diff == -1) {// 如果是在同一年，且一年中的天数只差为１，则说明是昨天
                formater = new SimpleDateFormat("昨天 HH:mm");
                return formater.format(sendDate);
            } else if (diff == 0) {// 如果是同一天，则只显示时间
                formater = new SimpleDateFormat("HH:mm");
                return formater.format(sendDate);
            } else if (diff < -2) {
                formater = new SimpleDateFormat("MM-dd HH:mm");
                return formater.format(sendDate);
            }
        }
        // Other years, later days and a diff of -2 all end here with the same MM-dd HH:mm format.
        formater = new SimpleDateFormat("MM-dd HH:mm");
        return formater.format(sendDate);
    }

    public static SimpleDateFormat getDateFormat() {
        // A new instance per call, so callers may change or keep it without affecting each other.
        return new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
    }

    /**
     * 私聊和群聊的会话界面时间处理
     */
    public static String getConversationSimpleDate(Date sendDate) {
        if (sendDate == null) {
            return "";
        }

        String nowDate = "";

        // 现在时间的日期
        nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 消息时间的日期
        String sendY = new SimpleDateFormat("yyyy-MM-dd").format(sendDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Date.getYear counts years since 1900 in the default time zone; a different year returns
        // the date only, with no time.
        if (sendDate.getYear() != new Date().getYear()) {
            return sendY;
        }

        try {
            Date sendDate2 = sdf.parse(sendY);
            Date nowDate2 = sdf.parse(nowDate);
            // Whole-day gap between the two local midnights, made positive below; e.g. a message
            // two days ago at 09:05 gives 2 and the text 03-05 09:05.
            long field = (sendDate2.getTime() - nowDate2.getTime()) / (24 * 60 * 60 * 1000);

            field = Math.abs(field);
            if (field > 1) {
                //大于一天的日期格式化MM-dd HH:mm

                String formatStr = String.format("MM-dd");
                SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
                SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");

                return formatter.format(sendDate) + " " + formatter2.format(sendDate);
            } else {
                // One day gives the resource's yesterday text, a space and HH:mm; 0 gives HH:mm
                // alone.
                if (field == 1) {
                    return VPClient.getInstance().getApplicationContext()
                            .getString(R.string.message_senddate_yesterday) + " " + new SimpleDateFormat("HH:mm").format(sendDate);
                } else {
                    SimpleDateFormat sdfhh = new SimpleDateFormat("HH:mm");
                    return sdfhh.format(sendDate);
                }
            }
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * @param date
     * @return 传入时间的字符串
     */
    public static String getTimeStrForString(String date) {
        // parseDate accepts only yyyy-MM-dd HH:mm:ss, and null or unparseable input reaches
        // getTimeStr as null, which then returns null.
        return getTimeStr(parseDate(date));
    }

    /**
     * 获得对应的时间
     *
     * @param date
     * @return
     */
    public static String getTimeStr(Date date) {
        if (date == null) {
            return null;
        }
        // 现在时间
        Date now = new Date();
        //时分
        String period = "";
        // Date.getHours reads the default time zone. The buckets are 0 to 5 凌晨, 6 to 11 上午, 12 中午,
        // 13 to 17 下午, 18 傍晚 and 19 to 23 晚上.
        int hourNum = date.getHours();
        if (hourNum >= 0 && hourNum < 6) {
            period = "凌晨";
        } else if (hourNum >= 6 && hourNum < 12) {
            period = "上午";
        } else if (hourNum >= 12 && hourNum < 13) {
            period = "中午";
        } else if (hourNum >= 13 && hourNum < 18) {
            period = "下午";
        } else if (hourNum >= 18 && hourNum < 19) {
            period = "傍晚";
        } else {
            period = "晚上";
        }
        // 消息时间的日期
        String sendY = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // 现在时间的日期
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(now);

        // 比较两个时间相差的天数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {

            // Both days are parsed back to 00:00, so the division below gives whole days.
            Date sendDate2 = sdf.parse(sendY);
            Date nowDate2 = sdf.parse(nowDate);

            //根据两个时间相差的天数判断，相差超过一天显示X月X日，相差一天显示昨天，同一天只显示时间
            long field = (sendDate2.getTime() - nowDate2.getTime()) / (24 * 60 * 60 * 1000);
            field = Math.abs(field);
            // A gap over 1 day gives MM月dd日, a space, the period and HH:mm. One day gives 昨天, a
            // space, the period and HH:mm. The same day gives the period and HH:mm:ss, e.g.
            // 14:30:05 today becomes 下午14:30:05.
            if (field > 1) {
                return new SimpleDateFormat("MM月dd日").format(date) + " " + period + new SimpleDateFormat("HH:mm").format(date);
            } else {
                if (field == 1) {
                    return "昨天 " + period + new SimpleDateFormat("HH:mm").format(date);
                } else {
                    return period + new SimpleDateFormat("HH:mm:ss").format(date);
                }
            }
        } catch (ParseException e) {
            return null;
        }

    }

    /**
     * 日期字符串转换Date
     *
     * @param strDate
     * @return
     */
    public static Date parseDate(String strDate) {
        // Null or empty input yields null. The format is lenient by default, so out-of-range
        // fields such as month 13 roll into the next year instead of failing.
        if (strDate == null || "".equals(strDate)) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCircleAlbumTimeFormat(Date logTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(logTime);
        Date nowDate = new Date();
        // 今天0点
        Calendar today = Calendar.getInstance();
        today.setTime(nowDate);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        // 判断时间是否在今天
        if (date.after(today)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM HH:mm");
            sdf.format(logTime);
            // Any time after the start-of-today cutoff returns the literal 今天, with no time.
            return "今天";
        }
        // Older times give month and day joined by '#', e.g. 03#05.
        SimpleDateFormat sdf = new SimpleDateFormat("MM#dd");
        return sdf.format(logTime);
    }

    /**
     * 获取对应的时间
     *
     * @param date
     * @return
     */
    public static String getTimeBefore(Date date) {
        if (date != null) {
            Calendar c = Calendar.getInstance();
            // Milliseconds elapsed since date. A future date gives a negative value and takes the
            // first branch, showing as just now or as a negative count of seconds.
            long timeInMillis = c.getTimeInMillis() - date.getTime();
            // secondFlag is 60,000 ms, minFlag 3,600,000 ms and hourFlag 86,400,000 ms.
            long secondFlag = 60 * 1000;
            long minFlag = 60 * 60 * 1000;
            long hourFlag = 24 * 60 * 60 * 1000;
            if (timeInMillis < secondFlag) {
                long second = timeInMillis / 1000;
                if (0 == second) {
                    return VPClient.getInstance().getApplicationContext().getString(R.string.just_now);
                } else {
                    return VPClient.getInstance().getApplicationContext().getString(R.string.before_second, second);
                }
            } else if (timeInMillis < minFlag) {
                // Integer division floors: 90,000 ms gives 1 minute and 3,599,999 ms gives 59.
                long minit = timeInMillis / (secondFlag);
                return VPClient.getInstance().getApplicationContext().getString(R.string.before_minute, minit);
            } else if (timeInMillis < hourFlag) {
                long hour = timeInMillis / (minFlag);
                return VPClient.getInstance().getApplicationContext().getString(R.string.before_hour, hour);
            } else {
                // Days have no upper cap; a month back still passes 30 to before_day.
                long day = timeInMillis / (hourFlag);
                return VPClient.getInstance().getApplicationContext().getString(R.string.before_day, day);
            }
        } else {
            return "";
        }
    }

    /**
     * 将分钟转换小时 n小时m分钟
     */
    public static String turnToHour(long time) {
        // Input is in minutes; zero or a negative value gives an empty string.
        String timeStr = "";
        if (time > 0) {
            int hour = (int) (time / 60);
            long minute = time % 60;
            // Minute 0 is checked first, so 120 gives 2 plus meeting_hour_str. 90 gives 1, the
            // hour text, 30 and the minute text. 45 gives 45 plus meeting_minute_str because hour
            // is 0.
            if (minute == 0) {
                timeStr = hour + VPClient.getInstance().getApplicationContext().getString(R.string.meeting_hour_str);
            } else if (hour > 0) {
                timeStr = hour + VPClient.getInstance().getApplicationContext().getString(R.string.meeting_hour_str) + minute + VPClient.getInstance().getApplicationContext().getString(R.string.meeting_minute_str);
            } else {
                timeStr = minute + VPClient.getInstance().getApplicationContext().getString(R.string.meeting_minute_str);
            }
        }
        return timeStr;
    }


    /**
     * 将字符串转为时间戳
     *
     * @param user_time
     * @return
     */
    public static long stringToLong(String user_time, String format) throws ParseException {
        Date d;
        // Text that does not match the format comes out of stringToDate as a ParseException, not
        // as a 0 result.
        d = stringToDate(user_time, format);
        if (d == null) {
            return 0;
        }

        return dateToLong(d);
    }

    /**
     * 将Date转为时间戳
     *
     * @param date
     * @return
     */
    public static long dateToLong(Date date) {
        // A null date throws NullPointerException.
        return date.getTime();
    }

    /**
     * 将时间戳按格式转为时间
     *
     * @param time
     * @return
     */
    public static Date longToDate(long time, String format) throws ParseException {
        String st;
        // Formatting and parsing back drops every field not in the pattern; with yyyy-MM-dd the
        // result is local midnight of that day.
        st = dateToString(new Date(time), format);
        return stringToDate(st, format);
    }

    /**
     * 将字符串转为时间
     *
     * @param user_time
     * @return
     */
    public static Date stringToDate(String user_time, String format) throws ParseException {
        // Uses the default locale and time zone; parse reads from the start of the text and may
        // stop before trailing characters.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(user_time);
    }

    /**
     * 将时间转为字符串
     *
     * @param date
     * @return
     */
    public static String dateToString(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static long dateStringToLong(String time) {
        // Expects yyyy-MM-dd HH:mm; an unparseable string prints its stack trace and returns 0.
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = dateFormatTime.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return date.getTime();
    }

    private boolean isCurrentYear(Date date) {
        //判断是否是今年
        return true;
    }
}
