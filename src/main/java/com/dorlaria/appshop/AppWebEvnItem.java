package com.dorlaria.appshop;

/**
 * One header or cookie of an H5 app's web environment.
 */
public class AppWebEvnItem {
    public String key;
    public String value;
}
