package com.ralrarix.android.base.utils;

public class Judge {

    /** A mainland China mobile number: 11 digits starting with 13-19. */
    public static boolean isMobile(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
