/*
 * Converts dp to pixels and reads the screen size in pixels, all from the context's display
 * metrics.
 */
package com.dorlaria.utils;

import android.content.Context;

/**
 * Conversions between dp and pixels, and the screen size.
 */
public class DimensionUtils {

    public static int dip2Pixel(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.625 gives
        // 8.375, which becomes 8.
        return (int) (dip * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
