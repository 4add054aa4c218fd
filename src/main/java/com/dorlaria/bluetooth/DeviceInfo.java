/*
 * Plain data for one bonded Bluetooth device, serialized by Gson for the plugin. toString gives
 * "name(address)".
 */
package com.dorlaria.bluetooth;

public class DeviceInfo {
    public int deviceType;
    public String name;
    public String address;
    public String uuid;

    @Override
    public String toString() {
        return String.format("%s(%s)", name, address);
    }
}
