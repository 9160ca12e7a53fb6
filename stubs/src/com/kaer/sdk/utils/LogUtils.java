/** Stand-in for the Kaer reader SDK (com.kaer.sdk.utils): the SDK's switchable log. */
package com.kaer.sdk.utils;

import android.util.Log;

public class LogUtils {
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void i(String msg) {
        if (debug) Log.i("KaerSdk", msg);
    }
}
