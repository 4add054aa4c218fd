package com.dorlaria.appshop;

import com.dorlaria.widget.AbstractLovWidget;

/**
 * A list of values shown by H5Activity, kept so that the same lovId reuses its widget.
 */
public class H5LovCfg {
    public int lovId;
    public String[] texts;
    public AbstractLovWidget widget;
}
