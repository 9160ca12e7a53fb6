/*
 * Static helpers that read device build fields and the app's version name, open the app's page in
 * system settings, and turn eight-digit dates into dashed form.
 */
package com.ralrarix.android.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class Tools {

    public static String getOSVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getProducer() {
        return Build.MANUFACTURER;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure in the lookup, such as the package not being found, gives an empty
            // string rather than an exception.
            return "";
        }
    }

    /** Opens this app's page in the system settings (to grant permissions). */
    public static void setting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** "yyyyMMdd" to "yyyy-MM-dd"; anything else (e.g. "长期") is returned as it is. */
    public static String changeDateStr(String date) {
        // The match runs on the trimmed text, so " 20350101 " still becomes "2035-01-01", and null
        // returns before trim could throw.
        if (date == null || !date.trim().matches("\\d{8}")) {
            return date;
        }
        String d = date.trim();
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
    }
}
