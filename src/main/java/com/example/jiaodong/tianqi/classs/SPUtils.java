/*
 * Reads and writes strings in the app-private preferences file "tianqi".
 */
package com.example.jiaodong.tianqi.classs;

import android.content.Context;

public class SPUtils {
    private static final String NAME = "tianqi";

    /**
     * 未保存时返回 null
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getString already sees the value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
