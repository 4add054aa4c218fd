package com.dorlaria.beans;

/**
 * Posted by H5Activity when an app page fails to load: which app version and the error text.
 */
public class H5ErrorBean {
    public long appHisId;
    public String description;
}
