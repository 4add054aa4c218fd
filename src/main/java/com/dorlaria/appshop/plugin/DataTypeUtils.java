package com.dorlaria.appshop.plugin;

/**
 * Type checks for the values ActivityPlugin puts into intent extras.
 */
public class DataTypeUtils {

    public static boolean isIntegerArray(Object value) {
        return value instanceof Integer[];
    }

    public static boolean isLongArray(Object value) {
        return value instanceof Long[];
    }

    public static boolean isDoubleArray(Object value) {
        return value instanceof Double[];
    }
}
