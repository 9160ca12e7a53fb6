/*
 * Reads and writes single string or int values in one SharedPreferences file, fetched afresh on
 * each call. Writes use apply, so they return before the disk write while a read right after
 * already sees the new value.
 */
package com.ralrarix.android.FCManager.hanwang.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the offline face engine (licence server "ip", "port", device "SN"), in prefs file "hanwang". */
public class SPUtils {

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("hanwang", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
