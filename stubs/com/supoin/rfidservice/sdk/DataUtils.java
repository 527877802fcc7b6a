/*
 * Stand-in for the Supoin RFID service SDK (a device vendor's SDK that no registry serves).
 */
package com.supoin.rfidservice.sdk;

public final class DataUtils {

    private DataUtils() {
    }

    /**
     * Upper-case hex, two digits per byte; "" for null.
     */
    public static String byteToHexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
