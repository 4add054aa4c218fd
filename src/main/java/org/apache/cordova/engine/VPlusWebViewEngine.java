package org.apache.cordova.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;

import java.util.HashMap;

/**
 * The app's Cordova web view engine (config.xml preference "webview"): the stock system engine
 * that also sends the H5 app's extra headers with every page it loads. It also holds the engine
 * flags the app reads: whether the X5 core is used (it is not: the system WebView runs) and the
 * version of the browser core shown on the about screen. Like the customised engine, it posts the page's load
 * progress as the "onProgressChanged" message, which H5Activity shows in its progress bar (stock Cordova posts none).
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

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
        webView.setWebChromeClient(new SystemWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                VPlusWebViewEngine.this.pluginManager.postMessage("onProgressChanged", newProgress);
            }
        });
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
