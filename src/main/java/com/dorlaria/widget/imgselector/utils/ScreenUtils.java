/*
 * Converts a density-independent length to whole pixels using the display density.
 */
package com.dorlaria.widget.imgselector.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dip at density 1.5 gives 15.5,
        // truncated to 15.
        return (int) (dipValue * scale + 0.5f);
    }
}
