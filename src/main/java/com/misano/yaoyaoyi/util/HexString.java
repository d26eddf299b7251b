/*
 * Hex text of byte arrays for logs: each byte as two upper-case hex digits.
 */
package com.misano.yaoyaoyi.util;

public class HexString {

    public static String hexifyByteArray(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static String parseStringHex(byte[] bytes) {
        return hexifyByteArray(bytes);
    }
}
