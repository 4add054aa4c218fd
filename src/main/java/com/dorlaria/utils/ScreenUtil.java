/*
 * Measures the width in pixels of the default display of the activity's window manager.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Window measurements.
 */
public class ScreenUtil {

    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
