/*
 * Holds a configuration snapshot as public fields, including its list of Apk package entries.
 */
package com.dorlaria.appshop;

import java.util.List;

public class AppConfig {
    public String version;
    public List<Apk> apks;
    public String configUrl;
    public String requestUrl;
    public String indexPage;
    public String createDate;
}
