/** Stand-in for the Baidu map SDK (com.baidu.mapapi): keeps the application context the map services use. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    /** The context given to initialize; the services refuse to start without it. */
    public static Context getContext() {
        if (appContext == null) throw new IllegalStateException("SDKInitializer.initialize(Context) was not called");
        return appContext;
    }
}
