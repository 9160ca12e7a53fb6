/** Stand-in for the Kaer reader SDK (com.kaer.sdk.utils): string helpers. */
package com.kaer.sdk.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
