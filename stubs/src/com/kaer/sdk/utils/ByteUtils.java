/** Stand-in for the Kaer reader SDK (com.kaer.sdk.utils): byte helpers. */
package com.kaer.sdk.utils;

public class ByteUtils {
    public static String byteToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) for (byte b : data) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
