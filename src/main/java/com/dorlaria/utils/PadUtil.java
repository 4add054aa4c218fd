/*
 * Decides whether the device counts as a tablet and can lock the activity orientation to match.
 * When IsForceScreenBySize is false, "pad" just means the current configuration is landscape, and
 * no orientation is requested. When it is true, the diagonal screen size decides once and is
 * cached, and setOrientationByScreen requests landscape for pads and portrait otherwise. The
 * public isPad field holds the last result set by setOrientationByScreen.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class PadUtil {

    public static boolean isPad =false;

    public static boolean IsForceScreenBySize = false;

    /**
     * 如果是非平板设备 强制竖屏
     */
    public static void setOrientationByScreen(final android.app.Activity context) {
        if (context == null)
            return;
        if (isPad(context)) {
            isPad = true;
            if(IsForceScreenBySize){
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            isPad = false;
            if(IsForceScreenBySize){
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
    /**
     * Cached size verdict: it is set on the first forced check and never reset in this class, so
     * later checks reuse it.
     */
    private static Boolean mIsPad;
    public static boolean isPad(Context context) {
        if(context == null){
            return false;
        }
        if(!IsForceScreenBySize){
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        if (mIsPad != null)
            return mIsPad;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Diagonal in inches from pixels over dpi on each axis. For example, 1080/400 = 2.7 and
        // 1920/400 = 4.8 give about 5.5 inches, below the 6.0 cut-off, so the device is not a pad.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt((x + y));
        if (screenInches >= 6.0) {
            mIsPad = true;
        } else {
            mIsPad = false;
        }
        return mIsPad;
    }
}
