/*
 * Holds the display and behaviour settings for an embedded web (H5) app screen as public fields
 * with defaults: theme, colors, toolbar and menu switches, tabs, parameters and close animations.
 * menuTextSize is computed when an instance is built, so VPClient's application context must be
 * available before construction.
 */
package com.dorlaria.appshop;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.DimensionUtils;

import java.util.List;

public class H5AppConfig {
    public int tabPosition;
    public String webEvnCfg;
    public String indexPage;
    public String onClosePage;
    public String injectScript;
    public String title;
    public List<H5AppTabConfig> tabs ;
    public List<H5AppParameter> params;
    public AppWebEnvCfg evn;
    public List<H5Action> menus;
    public boolean centerTitle = true;
    public int theme = R.style.H5WebViewTheme;
    public String statusBarColor = "#212A48";
    public String tabBarColor = "#FFE9E9E9";
    public String toolbarColor = "#212A48";
    public boolean showToolbar = true;
    public boolean showMenu = true;
    public String progressBarColor = "#FF52ADFC";
    public String titleColor = "#FFFFFFFF";
    /**
     * Converts 16 dp to pixels for the current screen at construction time.
     */
    public int menuTextSize = DimensionUtils.dip2Pixel(VPClient.getInstance().getApplicationContext(), 16);
    public String menuTextFont = "Roboto-Regular.ttf";
    public String menuTextColor = "#FF000000";
    public boolean showRefreshMenu = true;
    public boolean showCopyLink = true;
    public boolean showOpenWith = true;
    public boolean showShareMenu = true;
    public String tabTextColor = "FFA8A8A8";
    public String tabSelectedColor = "FF18B4ED";
    public String overflowIcon = "";

    /**
     * 默认关闭的退出动画
     */
    public String animationCloseEnter = "modal_activity_close_enter";
    /**
     * Animations are given by resource name as strings, not by resource id.
     */
    public String animationCloseExit = "modal_activity_close_exit";
    public boolean webViewSupportZoom = false;
}
