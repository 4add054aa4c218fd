/*
 * Gives the running app's version code and name through ApkInfoUtil, using the application context
 * held by VPClient, so callers need no Context.
 */
package com.dorlaria.utils;

import com.dorlaria.app.VPClient;

/**
 * Version of the running app.
 */
public class DeviceUtils {

    public static int getVersionCode() {
        return ApkInfoUtil.getVersionCode(VPClient.getInstance().getApplicationContext());
    }

    public static String getVersionName() {
        return ApkInfoUtil.getVersionName(VPClient.getInstance().getApplicationContext());
    }
}
