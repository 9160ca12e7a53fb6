/*
 * Each instance opens the private file once and writes boolean flags with apply, which updates
 * memory at once and writes to disk later.
 */
package com.ralrarix.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags kept in the preferences file "prefer_data".
 */
public class PreferData {

    private final SharedPreferences sp;

    public PreferData(Context context) {
        sp = context.getSharedPreferences("prefer_data", Context.MODE_PRIVATE);
    }

    public void writeData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
