package org.x5engine;

import android.content.Context;

/**
 * A stand-in for org.x5engine.X5WebView (the web view of Tencent's X5 browser core), which is not
 * served. The X5 core stays off (VPlusWebViewEngine.gIsNeedX5Core is false), so no instance is made.
 */
public class X5WebView extends com.tencent.smtt.sdk.WebView {

    public X5WebView(Context context) {
        super(context);
    }
}
