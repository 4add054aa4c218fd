/*
 * Logging helpers that write to the Android info log under the PrintUtils tag: one dumps a map's
 * entries, the other a single-line summary of the display metrics.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 用户打印日志与消息内容的工具类
 */
public class PrintUtils {
    public static final String TAG = "PrintUtils";

    /**
     * Every key must be a String, or the cast throws ClassCastException; each entry produces two
     * log lines, the key and then its value.
     */
    public static void printHashMap(HashMap hashMap) {
        Set set = hashMap.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // 根据key获取相应的value
            Log.i(TAG, "key=" + key);
            Log.i(TAG, "value=" + hashMap.get(key));
        }
    }


    public static void printBaseInfo(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        StringBuilder builder = new StringBuilder();
        builder.append(" heightPixels:");
        builder.append(dm.heightPixels);
        builder.append("  widthPixels:");
        builder.append(dm.widthPixels);
        builder.append(" xdpi:");
        builder.append(dm.xdpi);
        builder.append(" ydpi:");
        builder.append(dm.ydpi);
        builder.append(" density:");
        builder.append(dm.density);
        builder.append(" densityDpi:");
        // densityDpi is cast to float, so it prints with a decimal; for example, 480 logs as
        // 480.0.
        builder.append( (float)dm.densityDpi);
        builder.append(" scaledDensity:");
        builder.append(dm.scaledDensity);
        Log.i(TAG,builder.toString());
    }
}
