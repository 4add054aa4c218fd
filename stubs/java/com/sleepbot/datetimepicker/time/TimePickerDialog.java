/*
 * A stand-in for the sleepbot datetimepicker TimePickerDialog, which is not served. It keeps the
 * calls the app makes (newInstance, show through the FragmentManager) and hands the picking on to
 * Android's own android.app.TimePickerDialog. The listener gets no RadialPickerLayout (null),
 * since the platform dialog has none.
 */
package com.sleepbot.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hourOfDay, minute;
    private boolean is24HourMode;

    /**
     * @param vibrate the original vibrates on selection; the platform picker does not
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                hourOfDay = h;
                minute = m;
                if (listener != null) {
                    listener.onTimeSet(null, h, m);
                }
            }
        }, hourOfDay, minute, is24HourMode);
    }
}
