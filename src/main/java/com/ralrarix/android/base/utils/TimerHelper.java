/*
 * Formats epoch milliseconds with the caller's SimpleDateFormat pattern in the China locale, using
 * a new formatter on each call.
 */
package com.ralrarix.android.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerHelper {

    public static String getFromatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
