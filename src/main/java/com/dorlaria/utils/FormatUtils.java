/*
 * Formats message timestamps into relative Chinese labels and parses the app's "yyyy-MM-dd
 * HH:mm:ss" strings. It also validates phone numbers and e-mail addresses and formats numbers. The
 * String and long overloads convert their input and delegate to getTimeStr or getTimeStr1, so an
 * unparseable string yields null. All methods are static, keep no state and create new formatters
 * on each call.
 */
package com.dorlaria.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {

    /**
     * Picks a day-period word by hour (before 6, 6–11, 12, 13–17, 18, and 19 or later) and follows
     * it with the HH:mm time. The result is prefixed by month and day when the date is two or more
     * calendar days away, or by the word for yesterday when it is one day away.
     */
    public static String getTimeStr(Date msgTime){
        if (msgTime == null) {
            return null;
        }

        Date nowTime = new Date();

        int msgHour = msgTime.getHours();
        String timePart = "";
        if(msgHour >= 0 && msgHour < 6){
            timePart = "凌晨";
        }else if(msgHour >= 6 && msgHour < 12){
            timePart = "上午";
        }else if(msgHour >= 12 && msgHour < 13){
            timePart = "中午";
        }else if(msgHour >= 13 && msgHour < 18){
            timePart = "下午";
        }else if(msgHour >= 18 && msgHour < 19){
            timePart = "傍晚";
        }else{
            timePart = "晚上";
        }

        String msgTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(msgTime);
        String nowTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(nowTime);
        try{
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
            Date nowDate = sdf.parse(nowTimeStr);
            Date msgDate = sdf.parse(msgTimeStr);

            // Both dates were cut to midnight by formatting and reparsing, so dividing by
            // 86,400,000 ms counts calendar days. Rounding absorbs a day that is an hour short or
            // long, and the absolute value treats future dates like past ones.
            long diffDay = Math.abs(Math.round((msgDate.getTime() - nowDate.getTime())/(86400000.0))); //天数差
            if (diffDay > 1){

                String dayStr = new SimpleDateFormat("MM月dd日").format(msgTime);
                String timeStr = new SimpleDateFormat("HH:mm").format(msgTime);

                return dayStr + " "+ timePart+ timeStr;
            }else if (diffDay == 1){//昨天

                String timeStr = new SimpleDateFormat("HH:mm").format(msgTime);

                return "昨天 "+ timePart+ timeStr;
            }else{ //在当前日期内

                String timeStr = new SimpleDateFormat("HH:mm").format(msgTime);

                return timePart+ timeStr;
            }

        }catch (ParseException e){
        }
        return null;
    }

    /**
     * Here "today" means less than 24 hours ago, not the calendar day. For example, 90,000 ms ago
     * gives "1" with the minutes-ago suffix, 5 hours gives "5" with the hours-ago suffix, and 25
     * hours gives "MM-dd HH:mm".
     */
    public static String getTimeStr1(Date msgTime){
        if (msgTime == null) {
            return null;
        }

        Date nowTime = new Date();

        long diff = nowTime.getTime() - msgTime.getTime();
        nowTime.setHours(23);
        nowTime.setMinutes(59);
        nowTime.setSeconds(59);
        long dif = (diff)/(1000*60*60*24);
        boolean isToday = false;
        if(dif == 0){
            isToday = true;
        }
        String time = "";
        if(isToday){
            if(diff < 1000 * 60){
                // A future time less than a day ahead makes diff negative. It still counts as
                // today and is shown as 0 seconds.
                time = ((diff/1000) > 0 ? (diff/1000) : 0) +"秒前";
            }else if(diff < 1000 * 60 * 60){
                time = (diff/1000/60) +"分前";
            }else{
                time = (diff/1000/60/60) +"小时前";
            }
        }else{
            time = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH).format(msgTime);
        }
        return time;
    }

    public static String getTimeStr(long msgTime){
        return getTimeStr(new Date(msgTime));
    }

    public static String getTimeStrForString(String msgTime){
        return getTimeStr(FormatUtils.parseDate(msgTime));
    }

    public static String getTimeStrForString1(String msgTime){
        return getTimeStr1(FormatUtils.parseDate(msgTime));
    }

    /**
     * Returns null for null, empty or unparseable input instead of throwing.
     */
    public static Date parseDate(String msgTime){
        if(msgTime == null || "".equals(msgTime)){
            return null;
        }
        Date msg = null;
        try{
            msg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(msgTime);
        }catch (ParseException e){}
        return msg;
    }

    /**
     * Returns the word for today when date falls after the start of today, otherwise "MM-dd".
     * getTimeFormat1 differs only in using "#" as the separator.
     */
    public static String getTimeFormat(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date currDate = new Date();
        Calendar current = Calendar.getInstance();
        current.setTime(currDate);
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        if (c.after(current)) {
            // 在今天以内
            DateFormat df = new SimpleDateFormat("MM HH:mm");
            String time = df.format(date);
            return "今天";
        } else
            return new SimpleDateFormat("MM-dd").format(date);
    }

    public static String getTimeFormat1(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date currDate = new Date();
        Calendar current = Calendar.getInstance();
        current.setTime(currDate);
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        if (c.after(current)) {
            // 在今天以内
            DateFormat df = new SimpleDateFormat("MM HH:mm");
            String time = df.format(date);
            return "今天";
        } else
            return new SimpleDateFormat("MM#dd").format(date);
    }

    /**
     * Parsing in UTC makes the epoch milliseconds equal the duration, so "01:02:03" gives
     * 3,723,000. A parse failure gives 0.
     */
    public static long millionSeconds(String timeStr){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long second = 0;
        try{
            second = sdf.parse(timeStr).getTime();
        }catch (ParseException e){
            e.printStackTrace();
        }
        return second;
    }

    /**
     *验证手机号
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // Requires eleven digits, the first 1 and the second 3 to 9, for example "13812345678".
        // matches requires the whole string to fit.
        String regExp = "[1][3-9]\\d{9}";
        return mobiles.matches(regExp);
    }

    /**
     *验证邮箱
     */
    public static boolean isEmail(String email) {
        // Accepts a local part of letters, digits, underscore, hyphen and dot. After the @ it
        // takes either dotted domain labels or a bracketed IPv4 prefix, ending in 2–4 letters or
        // 1–3 digits with an optional closing bracket.
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher mc = pattern.matcher(email);
        return mc.matches();
    }

    /**
     * 转货币类型
     */
    public static String format2Currency(double value){
        // Symbol, grouping and decimals all come from the device's default locale.
        NumberFormat num=NumberFormat.getCurrencyInstance();
        return  num.format(value);
    }

    /**
     * 转千分位
     */
    public static String format2ThousandPoints(double value){
        // The default-locale number format groups thousands and keeps at most three fraction
        // digits, so 1234567.891 becomes "1,234,567.891" in an English locale.
        NumberFormat decimalFormat = DecimalFormat.getNumberInstance();
        return decimalFormat.format(value);
    }
}
