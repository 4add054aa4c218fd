package org.x5engine;

import android.content.Context;

/**
 * A stand-in for org.x5engine.X5WebViewEngine (the Cordova engine on Tencent's X5 browser core),
 * which is not served. The X5 core is not loaded: the system WebView engine runs instead.
 */
public class X5WebViewEngine {

    public static void InitX5(Context context) {
    }
}
