package com.dorlaria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlaria.R;

/**
 * Network state queries.
 */
public class NetworkUtils {

    /**
     * True while the user is signed in offline (with the saved password, no server check).
     */
    public static boolean IsOffLineLogined = false;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkNet(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectingToInternet(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Like checkNet, and shows tip (or the standard no-network text when tip is empty) when there
     * is no network.
     */
    public static boolean checkNetAndTip(Context context, String tip) {
        boolean connected = checkNet(context);
        if (!connected) {
            Toast.makeText(context, TextUtils.isEmpty(tip) ? context.getString(R.string.no_network_tip) : tip,
                    Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static boolean checkWifiNet(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WIFI", "MOBILE" and so on, or "NONE" without a network.
     */
    public static String getNetTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static String getWifiName(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    /**
     * MAC address (BSSID) of the access point the device is connected to.
     */
    public static String getWifiMacAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : info.getBSSID();
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
