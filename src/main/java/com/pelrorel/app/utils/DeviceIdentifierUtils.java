/*
 * Finds the device's Wi-Fi MAC address in three steps. It first looks for the wlan0 interface and
 * formats that interface's hardware address. It then asks WifiManager. As a last resort it returns
 * the fixed UNKNOWN_MAC text.
 */
package com.pelrorel.app.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Hardware identifiers of the device.
 */
public final class DeviceIdentifierUtils {

    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    private DeviceIdentifierUtils() {
    }

    /**
     * The MAC address of the wlan interface, else the one WifiManager reports.
     */
    public static String getMac(Context context) {
        try {
            // Any exception while listing or reading the interfaces skips the rest of the loop and
            // falls through to WifiManager.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // The name is compared without regard to case; a wlan0 without a hardware address
                // is skipped.
                if ("wlan0".equalsIgnoreCase(networkInterface.getName()) && address != null) {
                    return format(address);
                }
            }
        } catch (Exception e) {
            // fall back to WifiManager
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A null connection info or a null address both give UNKNOWN_MAC.
        return info == null || info.getMacAddress() == null ? UNKNOWN_MAC : info.getMacAddress();
    }

    private static String format(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            // The separator goes only between bytes, so {0x00, 0x1A} gives "00:1A" with no
            // trailing colon.
            if (sb.length() > 0) {
                sb.append(':');
            }
            // %02X pads to two upper-case digits, and a negative byte is taken as unsigned, so
            // (byte) 0xAB prints as "AB".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
