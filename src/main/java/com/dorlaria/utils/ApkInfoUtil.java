/*
 * Reads the app's version from its own PackageInfo, plus a few device facts. Both version getters
 * share getPackageInfo and fall back to 0 or an empty string when the lookup fails.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the installed app and the device.
 */
public class ApkInfoUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Lower-casing first makes the match ignore case, so any manufacturer string containing the
     * word counts.
     */
    public static boolean isMeizu() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 requests no extra sections, which is enough for versionCode and versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(e);
            return null;
        }
    }
}
