// Stand-in for the Baidu location SDK com.baidu.location, which is not served.
// Hands on to Android's LocationManager (GPS when the option asks for it, and the network
// provider) for the fix and to Geocoder for the address; a "bd09ll" option gets the WGS-84 fix
// converted to BD-09 through GCJ-02.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private LocationClientOption option = new LocationClientOption();
    private BDAbstractLocationListener listener;
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if ((option.openGps || !LocationManager.GPS_PROVIDER.equals(provider))
                        && locationManager.isProviderEnabled(provider)) {
                    // Math.max turns a scanSpan of 0 or under 1000 ms into repeated fixes
                    // requested one second apart, whereas the Baidu SDK locates only once for such
                    // a span.
                    locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
                            androidListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // A missing location permission is only logged and started stays true, so the listener
            // hears nothing, whereas the Baidu SDK calls it back with an error location type.
            e.printStackTrace();
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(androidListener);
    }

    private void deliver(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                if (option.isNeedAddress && Geocoder.isPresent()) {
                    try {
                        List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) {
                            address = list.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                if ("bd09ll".equals(option.coorType)) {
                    double[] gcj = wgsToGcj(lat, lng);
                    double x = gcj[1], y = gcj[0];
                    double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
                    double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
                    lng = z * Math.cos(theta) + 0.0065;
                    lat = z * Math.sin(theta) + 0.006;
                }
                if (started && listener != null) {
                    listener.onReceiveLocation(new BDLocation(lat, lng, address));
                }
            }
        }).start();
    }

    /** WGS-84 to GCJ-02; outside China the coordinates are left as they are. */
    private static double[] wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }
}
