/*
 * Stand-in for the CPAY mid-SDK's HexUtils: bytes to upper-case hex text.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

public class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0F]);
            sb.append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
