package com.dorlaria.appshop;

import java.util.List;

/**
 * Web environment of an H5 app (response key "cfg" of request 403): the extra headers sent with
 * the page and the cookies set for its host.
 */
public class AppWebEnvCfg {
    public List<AppWebEvnItem> headers;
    public List<AppWebEvnItem> cookies;
}
