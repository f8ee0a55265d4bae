/*
 * Converts dp, px and sp and reads the screen size. All but sp2px use the application's display
 * metrics.
 */
package com.talratix.ytzzb.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.talratix.ytzzb.ZZBApplication;

/**
 * Unit conversions and screen size, from the application's display metrics.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return ZZBApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel. At density 1.5, 15 dp gives
        // 22.5, then 23.0, then 23.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // This uses the given context and scaledDensity, which includes the user's font scale, not
        // the application metrics.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int screenHeight() {
        return metrics().heightPixels;
    }
}
