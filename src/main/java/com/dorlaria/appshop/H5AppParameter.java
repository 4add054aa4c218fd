package com.dorlaria.appshop;

/**
 * A key/value launch parameter handed to an H5 app (H5AppConfig.params).
 */
public class H5AppParameter {
    public String key;
    public String value;
}
