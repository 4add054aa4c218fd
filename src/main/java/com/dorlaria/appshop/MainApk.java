/*
 * Plain record for an app package; every field, including versions and update flags, is kept as a
 * string.
 */
package com.dorlaria.appshop;

public class MainApk {
    public String type;
    public String reference;
    public String name;
    public String mainActivity;
    public String version;
    public String versionCode;
    public String distributeDesc;
    public String forceUpdate;
    public String updateTime;
    public String appHisId;
}
