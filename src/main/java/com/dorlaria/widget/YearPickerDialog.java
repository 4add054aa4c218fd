package com.dorlaria.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A year picker: the platform date picker in the given (spinner) theme with the month and day
 * spinners hidden.
 */
public class YearPickerDialog extends DatePickerDialog {

    public YearPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        YMPickerDialog.hideSpinner(this, "month");
        YMPickerDialog.hideSpinner(this, "day");
    }
}
