/*
 * Walks the network interfaces, takes the one named wlan0 that has a hardware address, and formats
 * its bytes as upper-case hex pairs joined by colons.
 */
package com.ralrarix.android.base.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's Wi-Fi MAC address, sent to the server as its serial number.
 */
public class MacUtils {

    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces with any other name, or with no hardware address, are skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02X gives a negative byte as its unsigned value, so (byte) 0xAB becomes
                    // "AB".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Returned when no wlan0 address is found or the lookup throws.
        return "02:00:00:00:00:00";
    }
}
