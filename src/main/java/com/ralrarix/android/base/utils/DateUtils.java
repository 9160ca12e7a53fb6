package com.ralrarix.android.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String ParseLongDate3(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** False only when an ID card end date ("yyyyMMdd"; "长期" = no end) lies before today. */
    public static boolean checkIdCardTime(String expDate) {
        String d = expDate == null ? "" : expDate.trim().replace("-", "").replace(".", "");
        if (!d.matches("\\d{8}")) {
            return true;
        }
        return d.compareTo(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())) >= 0;
    }
}
