package com.dorlaria.plugin.beans.gen;

/**
 * A Wi-Fi network to join automatically. wifiCipherType is empty for an open network or contains
 * "wep" or "wpa".
 */
public class MpWifi {
	public String wifiName;
	public String password;
	public String wifiCipherType;
}
