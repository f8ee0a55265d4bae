/*
 * Exposes the screen width in dp to JavaScript running in a WebView.
 */
package com.talratix.ytzzb.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JSUtil {

    Context mContext;

    public JSUtil(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public int getScreenWidth() {
        return DensityUtil.px2dip(DensityUtil.screenWidth());
    }

}
