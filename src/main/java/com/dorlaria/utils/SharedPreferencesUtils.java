/*
 * Static typed getters and setters over one SharedPreferences file named after the app package,
 * reached through a lazily created singleton. Every call goes through getInstance, which returns
 * null when no preferences could be opened; getters then return their default and setters do
 * nothing. Writes use commit, so each set call writes synchronously before returning. Doubles have
 * no native preference type and are stored as text.
 */
package com.dorlaria.utils;

import android.content.SharedPreferences;

import com.dorlaria.app.VPClient;

/**
 * 在配置文件中进行存储
 *
 **/
public class SharedPreferencesUtils {
    // 保存在手机里面的文件名
    public static String PREFS_NAME = VPClient.getInstance().getApplicationContext().getPackageName();
    /**
     * Created on the first getInstance call. If the application context was null at that moment,
     * preferences stays null in this instance and init is not run again, so later calls keep
     * getting null.
     */
    private static SharedPreferencesUtils sharedPreferencesUtils;
    private SharedPreferences preferences;

    public static SharedPreferencesUtils getInstance() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils();
        }
        // Returns the instance only when preferences were opened, which is what each static
        // helper's null check relies on.
        return sharedPreferencesUtils.preferences != null ? sharedPreferencesUtils : null;
    }

    public SharedPreferencesUtils() {
        init();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private void init() {
        if (preferences == null) {
            if (VPClient.getInstance().getApplicationContext() != null) {
                preferences = VPClient.getInstance().getApplicationContext().getSharedPreferences(
                        PREFS_NAME, 0);
            } else {
                return;
            }
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (SharedPreferencesUtils.getInstance() != null) {
            return SharedPreferencesUtils.getInstance().preferences
                    .getBoolean(key, defValue);
        } else {
            return defValue;
        }
    }

    public static int getInt(String key, int defValue) {
        if (SharedPreferencesUtils.getInstance() != null) {
            return SharedPreferencesUtils.getInstance().preferences
                    .getInt(key, defValue);
        } else {
            return defValue;
        }
    }

    public static String getString(String key, String defValue) {
        if (SharedPreferencesUtils.getInstance() != null) {
            return SharedPreferencesUtils.getInstance().preferences
                    .getString(key, defValue);
        } else {
            return defValue;
        }
    }

    public static long getLong(String key, long defValue) {
        if (SharedPreferencesUtils.getInstance() != null) {
            return SharedPreferencesUtils.getInstance().preferences.getLong(key, defValue);
        }else{
            return defValue;
        }
    }




    public static float getFloat(String key,float defValue){
        if(SharedPreferencesUtils.getInstance() != null){
            return SharedPreferencesUtils.getInstance().preferences.getFloat(key,defValue);
        }else {
            return defValue;
        }
    }

    /**
     * Parses the String written by setDouble. When the key is absent, the default is turned into
     * text and parsed back, e.g. 2.5 round-trips through "2.5". A stored non-numeric string throws
     * NumberFormatException.
     */
    public static double getDouble(String key,double defValue){
        if(SharedPreferencesUtils.getInstance() != null){
            return Double.valueOf(SharedPreferencesUtils.getInstance().preferences.getString(key,String.valueOf(defValue)));
        }else {
            return defValue;
        }
    }

    public static void setLong(String key, long value){
        if (SharedPreferencesUtils.getInstance() != null) {
            SharedPreferences.Editor editor = SharedPreferencesUtils.getInstance().preferences.edit();
            editor.putLong(key, value);
            // commit writes synchronously and its boolean result is ignored; the same pattern
            // repeats in every setter below.
            editor.commit();
        }
    }

    public static void setBoolean(String key, boolean value) {
        if (SharedPreferencesUtils.getInstance() != null) {
            SharedPreferences.Editor editor = SharedPreferencesUtils.getInstance().preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static void setString(String key, String value) {
        if (SharedPreferencesUtils.getInstance() != null) {
            SharedPreferences.Editor editor = SharedPreferencesUtils.getInstance().preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void setInt(String key, int value) {
        if (SharedPreferencesUtils.getInstance() != null) {
            SharedPreferences.Editor editor = SharedPreferencesUtils.getInstance().preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void setFloat(String key,float value){
        if(SharedPreferencesUtils.getInstance() != null){
            SharedPreferences.Editor editor = SharedPreferencesUtils.getInstance().preferences.edit();
            editor.putFloat(key,value);
            editor.commit();
        }
    }

    /**
     * Stored through String.valueOf, so 0.1 becomes "0.1", and getDouble parses it back to the
     * same double.
     */
    public static void setDouble(String key,double value){
        if(SharedPreferencesUtils.getInstance() != null){
            SharedPreferences.Editor editor = SharedPreferencesUtils.getInstance().preferences.edit();
            editor.putString(key,String.valueOf(value));
            editor.commit();
        }
    }
    /**
     * Deletes the key, after which each getter returns the default its caller passes.
     */
    public static void remove(String key) {
        if (SharedPreferencesUtils.getInstance() != null) {
            SharedPreferences.Editor editor = SharedPreferencesUtils.getInstance().preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

}
