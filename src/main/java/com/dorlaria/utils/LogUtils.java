/*
 * Forwards messages to android.util.Log under one shared tag unless a tag is given. String.valueOf
 * turns a null message into the text "null".
 */
package com.dorlaria.utils;

import android.util.Log;

/**
 * Logging through android.util.Log under one tag.
 */
public class LogUtils {
    public static final String TAG = "dorlaria";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        // getMessage may be null; the throwable itself is passed along so that its stack trace is
        // logged.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
