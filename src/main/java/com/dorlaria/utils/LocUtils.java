/*
 * Reports whether the device's GPS or network location providers are on, and opens the system
 * location settings screen. Both checks get LocationManager through VPClient's application
 * context, so VPClient.getInstance() must already be usable.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dorlaria.app.VPClient;

public class LocUtils {
    /**
     * Returns true if either provider is enabled, and false only when both are off.
     */
    public static boolean isLocEnable() {
        LocationManager locationManager = ((LocationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
        boolean isNetEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGpsEnable || isNetEnable) {
            return true;
        }
        return false;
    }

    public static boolean isGpsEnable(){
        LocationManager locationManager = ((LocationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void takeLocSetting(Context context){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The NEW_TASK flag lets this start from a non-Activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
