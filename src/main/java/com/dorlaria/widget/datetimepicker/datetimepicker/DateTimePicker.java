/*
 * Builds a bottom popup in code: a row of cancel and OK above a spinner-style DatePicker and a
 * 24-hour TimePicker. The pickers hold the values themselves; setDate and setTime write to them
 * and onSet reads them back when OK is tapped. Both buttons dismiss the popup, and only OK goes on
 * to report the choice, through a Calendar, to the listener, which may be null or replaced later.
 */
package com.dorlaria.widget.datetimepicker.datetimepicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date-and-time picker that slides up over the bottom of the page (anchored to the given view):
 * date and time spinners with cancel and OK. OK reports the month as 1 to 12, the weekday as a
 * Calendar.DAY_OF_WEEK value and its name.
 */
public class DateTimePicker {

    /**
     * month is 1 to 12, weekday is Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday), weekname
     * is the full day name in the default locale, and hour is 0 to 23.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day, int weekday, String weekname, int hour, int minute);
    }

    private final View anchor;
    private final PopupWindow popup;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateTimeSetListener listener;

    private DateTimePicker(Activity activity, OnDateTimeSetListener listener, View anchor) {
        this.anchor = anchor;
        this.listener = listener;
        // The Holo theme gives the spinner style of both pickers.
        ContextThemeWrapper ctx = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(ctx);
        Button cancel = new Button(ctx);
        cancel.setText(android.R.string.cancel);
        Button ok = new Button(ctx);
        ok.setText(android.R.string.ok);
        // Zero width with weight 1 each splits the row equally between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        LinearLayout pickers = new LinearLayout(ctx);
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        datePicker = new DatePicker(ctx);
        // Without the calendar view only the spinners show.
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(ctx);
        timePicker.setIs24HourView(true);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        root.addView(pickers);

        // The last argument makes the popup focusable so it receives keys such as back; with the
        // background and outside touches set, a tap outside closes it too.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The pickers keep their values after dismiss, so reading them here still works.
                onSet();
            }
        });
    }

    /**
     * @param anchor a view of the page; the picker is shown at the bottom of its window
     */
    public static DateTimePicker newInstance(Activity activity, OnDateTimeSetListener listener, View anchor) {
        return new DateTimePicker(activity, listener, anchor);
    }

    public void setOnDateTiemSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    /** @param month 1 to 12 */
    public void setDate(int year, int month, int day) {
        // DatePicker months count from 0: setDate(y, 3, d) selects picker month 2, which is March.
        datePicker.updateDate(year, month - 1, day);
    }

    public void setTime(int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    public void show() {
        // The anchor only supplies the window; the popup sits at its bottom wherever the anchor
        // is.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void onSet() {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds stay from the current time but are not reported.
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        String weekname = new SimpleDateFormat("EEEE").format(c.getTime());
        if (listener != null) {
            // MONTH is 0-based again, hence the + 1.
            listener.onDateTimeSet(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.DAY_OF_WEEK), weekname, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
    }
}
