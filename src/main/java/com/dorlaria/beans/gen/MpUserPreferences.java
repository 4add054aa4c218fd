package com.dorlaria.beans.gen;

/**
 * One preference (key and "Y"/"N" value) the user keeps on the server.
 */
public class MpUserPreferences {
	public long preferenceId;
	public String preferencesKey;
	public String preferencesValue;
}
