/*
 * Checks strings for blankness and mobile-number form, and formats byte counts as text.
 */
package com.dorlaria.utils;

import java.text.DecimalFormat;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(CharSequence str) {
        // Trimming first makes whitespace-only text count as empty.
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobile(String str) {
        // matches requires the whole string to fit, so it takes exactly 11 digits whose second
        // digit is 3 to 9.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * Size in bytes as text, e.g. 1536 gives "1.50KB".
     */
    public static String formatFileSize(long size) {
        // Each band divides by its own power of 1024 and keeps two decimals, so 5242880 gives
        // "5.00MB".
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
