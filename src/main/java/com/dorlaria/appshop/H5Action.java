package com.dorlaria.appshop;

/**
 * A toolbar menu action of an H5 app, read with Gson from H5AppConfig.menus or sent by the page.
 * The icons are drawable names or http/file addresses; the callback is the JS run on a click.
 */
public class H5Action {
    public int id;
    public String title;
    public int showAsAction;
    public String icon;
    public String disableIcon;
    public String callback;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean checkable;
    public boolean checked;
}
