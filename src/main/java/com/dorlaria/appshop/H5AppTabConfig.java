package com.dorlaria.appshop;

/**
 * A tab of an H5 app (H5AppConfig.tabs). icon/selectIcon are drawable names or addresses,
 * remindCount is the badge shown on the tab, callback is the JS run when it is selected.
 */
public class H5AppTabConfig {
    public int id;
    public String title;
    public String icon;
    public String selectIcon;
    public boolean selected;
    public int remindCount;
    public String callback;
}
