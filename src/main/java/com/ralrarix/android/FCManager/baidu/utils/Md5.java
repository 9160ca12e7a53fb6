/*
 * Turns text into a lower-case hex MD5 digest in one static call.
 */
package com.ralrarix.android.FCManager.baidu.utils;

import java.security.MessageDigest;

public class Md5 {

    /** Lower-case hex MD5 of the text encoded in the given charset. */
    public static String MD5(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte 0..255, so byte -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures such as an unknown charset are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
