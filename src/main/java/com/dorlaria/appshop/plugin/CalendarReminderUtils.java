/*
 * Adds, finds and removes events in the device calendar through the Android calendar content
 * provider, keeping them in one local calendar under this app's account name. Every provider
 * operation first resolves that calendar through checkAndAddCalendarAccount, which creates it when
 * missing, so delete and search may create it too. The calls need READ_CALENDAR and WRITE_CALENDAR
 * granted; checkPermissions only asks for them.
 */
package com.dorlaria.appshop.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统日历提醒：通过 Android 日历 ContentProvider 增加、查询、删除事件
 */
public class CalendarReminderUtils {
    /**
     * 不设置提醒
     */
    public static final int NOT_ALARMS = -1;

    /**
     * Name, account and display name of the app's own calendar; the account name is the key used
     * to find it again.
     */
    private static final String CALENDARS_NAME = "vplus";
    private static final String CALENDARS_ACCOUNT_NAME = "vplus@dorlaria.com";
    private static final String CALENDARS_DISPLAY_NAME = "vplus";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 申请日历读写权限
     */
    public static void checkPermissions(Activity activity) {
        // Request code 1 identifies this request in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
    }

    /**
     * Parses with the default time zone and locale into epoch milliseconds, and throws on text
     * that does not match the format.
     */
    public static long stringToLong(String date, String format) throws Exception {
        return new SimpleDateFormat(format).parse(date).getTime();
    }

    /**
     * 查找本应用的日历账户，没有则创建；失败返回 -1
     */
    private static long checkAndAddCalendarAccount(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.ACCOUNT_NAME + "=?",
                new String[]{CALENDARS_ACCOUNT_NAME}, null);
        try {
            // An existing calendar under this account name is used first, and only the first
            // match's id counts. The cursor is closed on every path, including the early return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF2196F3);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        // The provider accepts inserts into Calendars only from a sync adapter, so the URI marks
        // the call as one, for this local account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 添加日历事件，alarms 为提前提醒的分钟数（NOT_ALARMS 不提醒）；失败返回 null
     */
    public static Uri addCalendarEvent(Context context, String title, String notes, long startDate, long endDate, int alarms) {
        long calId = checkAndAddCalendarAccount(context);
        // A negative id means no calendar could be found or created, so no event is written.
        if (calId < 0) {
            return null;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, notes);
        event.put(CalendarContract.Events.DTSTART, startDate);
        event.put(CalendarContract.Events.DTEND, endDate);
        // alarms is the number of minutes before the start. For example, 15 sets HAS_ALARM to 1
        // and adds a reminder row of 15 minutes, while NOT_ALARMS (-1) sets it to 0 and returns
        // right after the event insert.
        event.put(CalendarContract.Events.HAS_ALARM, alarms == NOT_ALARMS ? 0 : 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null || alarms == NOT_ALARMS) {
            return eventUri;
        }
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, alarms);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // The event row goes in first because the reminder needs its id. A refused reminder insert
        // makes the result null.
        if (context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
            return null;
        }
        return eventUri;
    }

    /**
     * 按标题删除本应用日历中的事件，返回删除条数；出错返回 -1
     */
    public static int deleteCalendarEvent(Context context, String title) {
        try {
            // Matches on calendar id and exact title, so every event with that title in the app's
            // calendar is deleted. If the lookup fails, id -1 matches no row and the result is 0.
            return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.TITLE + "=?",
                    new String[]{String.valueOf(checkAndAddCalendarAccount(context)), title});
        } catch (Exception e) {
            // Any provider error, such as a missing permission, is logged and reported as -1
            // rather than thrown.
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 查询本应用日历中开始时间在 [startDate, endDate] 内的事件
     */
    public static JSONObject searchAllCalendarEvent(Context context, String startDate, String endDate) throws Exception {
        long start = stringToLong(startDate, DATE_FORMAT);
        long end = stringToLong(endDate, DATE_FORMAT);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        JSONArray list = new JSONArray();
        // Selects events of the app's calendar whose start lies within [start, end], with both
        // ends included, sorted by DTSTART.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
                        CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND},
                CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.DTSTART + ">=? AND " + CalendarContract.Events.DTSTART + "<=?",
                new String[]{String.valueOf(checkAndAddCalendarAccount(context)), String.valueOf(start), String.valueOf(end)}, CalendarContract.Events.DTSTART);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    JSONObject item = new JSONObject();
                    item.put("id", cursor.getLong(0));
                    item.put("title", cursor.getString(1));
                    item.put("notes", cursor.getString(2));
                    // Epoch milliseconds are formatted back into DATE_FORMAT, so output times read
                    // like the inputs.
                    item.put("startDate", format.format(cursor.getLong(3)));
                    item.put("endDate", format.format(cursor.getLong(4)));
                    list.put(item);
                }
            } finally {
                cursor.close();
            }
        }
        JSONObject result = new JSONObject();
        // state is "1" whenever the query runs, even with a null cursor or no rows; in those cases
        // list is an empty array.
        result.put("state", "1");
        result.put("list", list);
        return result;
    }
}
