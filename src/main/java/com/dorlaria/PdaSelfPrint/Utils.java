/*
 * Reports a fast double click when called within 500 ms of the last accepted call; the timestamp
 * is shared app-wide.
 */
package com.dorlaria.PdaSelfPrint;

public class Utils {

    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // The timestamp is only updated on accepted calls, so taps every 300 ms keep being
        // rejected until 500 ms pass after the last accepted one.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
