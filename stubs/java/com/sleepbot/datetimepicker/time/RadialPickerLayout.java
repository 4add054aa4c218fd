/*
 * A stand-in for the sleepbot datetimepicker RadialPickerLayout (the clock face of its time
 * picker), which is not served. The app only names the type in OnTimeSetListener; the stand-in
 * TimePickerDialog uses Android's own picker and passes null for it.
 */
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
