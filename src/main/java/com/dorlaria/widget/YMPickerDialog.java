package com.dorlaria.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * A year-and-month picker: the platform date picker in spinner style with the day spinner
 * hidden. Theme 0 means the Holo light spinner style.
 */
public class YMPickerDialog extends DatePickerDialog {

    public interface OnDateSetListener extends DatePickerDialog.OnDateSetListener {
    }

    public YMPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme == 0 ? AlertDialog.THEME_HOLO_LIGHT : theme, listener, year, monthOfYear, dayOfMonth);
        hideSpinner(this, "day");
    }

    /** Hides one of the date picker's spinners ("day", "month" or "year"). */
    static void hideSpinner(DatePickerDialog dialog, String name) {
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        View spinner = dialog.getDatePicker().findViewById(id);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
