/*
 * Formats the current moment with the given pattern, default locale and time zone.
 */
package com.ralrarix.android.FCManager.hanwang.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
