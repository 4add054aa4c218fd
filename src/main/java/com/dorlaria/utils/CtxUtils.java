/*
 * Checks whether an implicit intent for an action would reach any installed activity.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Context helpers.
 */
public class CtxUtils {

    /**
     * Whether some activity answers the intent action.
     */
    public static boolean isIntentExisting(Context context, String action) {
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which are the
        // ones startActivity can resolve.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
