/*
 * Stores one int print setting under the given key in the private preferences file FILE_NAME;
 * apply writes it to disk asynchronously.
 */
package com.dorlaria.PdaSelfPrint;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 打印相关的本地配置
 */
public class SPUtils {
    public static final String FILE_NAME = "pda_print_data";

    public static void put(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }
}
