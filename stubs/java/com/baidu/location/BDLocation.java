// Stand-in for the Baidu location SDK com.baidu.location, which is not served.
// A fix taken from Android's LocationManager, with the address from Android's Geocoder.
package com.baidu.location;

import android.location.Address;

public class BDLocation {
    private double latitude;
    private double longitude;
    private Address address;

    public BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /**
     * This stub returns Android's Geocoder Address, unlike the Baidu SDK, whose getAddress returns
     * its own com.baidu.location.Address type.
     */
    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : (address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
