/*
 * Formats a message time relative to today for a conversation list. Both dates are cut to midnight
 * and compared in whole days: the same day gives the time with seconds, one day apart gives a
 * localized "yesterday" string, two to six days gives a localized date pattern plus hours and
 * minutes, and more than six days gives a weekday name. Every string and pattern resource is read
 * through the application context held by the VPClient singleton.
 */
package com.dorlaria.sie.utils;

import com.lanrilor.sso.tcl.R;
import com.dorlaria.app.VPClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static String getConversationDate(Date date) {
        if (date == null) return "";

        Date nowTime = new Date();
        int hour = date.getHours();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);

        //按天比较消息日期与当前日期
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateStr = sf2.format(nowTime);
        String weekBeforeTime = "";
        try {
            Date msgDay = sf2.parse(dateStr);
            Date today = sf2.parse(nowDateStr);
            // Both values are midnight of their day, so rounding the quotient of 86,400,000 ms
            // gives whole days; two dates four days apart give 4.
            long diff = Math.round((msgDay.getTime() - today.getTime()) / (1000.0 * 60 * 60 * 24));
            // Taking the absolute value puts future dates into the same groups as past ones.
            diff = Math.abs(diff);
            if (diff > 1) {
                if (diff >6){//大于6天
                    weekBeforeTime = getBeforeDayWeek(date, 0);
                }else{
                    // The message_senddate resource is filled with the pattern letters yyyy, MM
                    // and dd through String.format, so the resource decides their order and
                    // separators.
                    SimpleDateFormat sf3 = new SimpleDateFormat(String.format(VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate),"yyyy","MM","dd"));//消息显示日期格式添加年月日
                    SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                    weekBeforeTime = sf3.format(date) + " " + sf.format(date);
                }
            } else if (diff == 1) {//1天前
                weekBeforeTime = VPClient.getInstance().getApplicationContext().getString(R.string.message_senddate_yesterday);
            } else {//当天
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
                weekBeforeTime = sf.format(date);
            }
        } catch (ParseException e) {
            // A parse failure gives an empty string, the same as a null date.
            return "";
        }
        return weekBeforeTime;
    }

    //求几天前对应的星期
    public static String getBeforeDayWeek(Date date, int beforedays){
        // Weekday names come from this array, indexed from Sunday at position 0.
        String[] weekArray = VPClient.getInstance().getApplicationContext().getResources().getStringArray(R.array.datetime_week);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;//求出的nowday是一周中的第几天
        //算出beforeday前的星期
        cal.add(Calendar.DATE, -beforedays);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so m is 0 to 6; a Wednesday gives
        // 4 - 1 = 3.
        int m = cal.get(Calendar.DAY_OF_WEEK) - 1;
        //m<0的情况应该没有，写不写无所谓了
        if (m < 0){
            m =0;
        }
        return weekArray[m];
    }

}
