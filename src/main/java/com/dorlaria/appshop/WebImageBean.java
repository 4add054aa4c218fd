package com.dorlaria.appshop;

/**
 * An image of an H5 page shown in WebGalleryActivity.
 */
public class WebImageBean {
    public String url;
}
