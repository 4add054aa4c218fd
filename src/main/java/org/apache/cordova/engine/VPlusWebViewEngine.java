package org.apache.cordova.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import org.apache.cordova.CordovaPreferences;

import java.util.HashMap;

/**
 * The app's Cordova web view engine (config.xml preference "webview"): the stock system engine
 * that also sends the H5 app's extra headers with every page it loads. It also holds the engine
 * flags the app reads: whether the X5 core is used (it is not: the system WebView runs) and the
 * version of the browser core shown on the about screen.
 */
public class VPlusWebViewEngine extends SystemWebViewEngine {

    public static boolean gIsNeedX5Core = false;
    public static String gKernelVersion = systemWebViewVersion();

    private HashMap<String, String> extraHeaders;

    public VPlusWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
    }

    public VPlusWebViewEngine(SystemWebView webView) {
        super(webView);
    }

    public VPlusWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
    }

    public void setExtraHeaders(HashMap<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            webView.loadUrl(url, extraHeaders);
        } else {
            super.loadUrl(url, clearNavigationStack);
        }
    }

    private static String systemWebViewVersion() {
        if (Build.VERSION.SDK_INT >= 26) {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            return info == null ? null : info.versionName;
        }
        return null;
    }
}
