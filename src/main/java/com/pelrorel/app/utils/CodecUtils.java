package com.pelrorel.app.utils;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes, hex text and strings.
 */
public final class CodecUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private CodecUtils() {
    }

    /**
     * Upper-case hex, two digits per byte; "" for null.
     */
    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex of the bytes in reverse order, e.g. a tag id read the other way round.
     */
    public static String reverseBytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return bytes2Hex(reversed);
    }

    /**
     * Parses hex text (either case, white space ignored); an odd last digit is dropped.
     */
    public static byte[] hex2Bytes(String hex) {
        String clean = hex == null ? "" : hex.replaceAll("\\s", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(clean.charAt(2 * i), 16);
            int low = Character.digit(clean.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * The UTF-8 bytes of the text in exactly len bytes: cut when longer, zero-padded when shorter.
     */
    public static byte[] strToBytes(String str, int len) {
        byte[] bytes = new byte[len];
        byte[] src = str.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, bytes, 0, Math.min(src.length, len));
        return bytes;
    }
}
