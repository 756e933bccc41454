/*
 * Stand-in for the PAX common library's Convert: byte/text conversions.
 */
package com.pax.commonlib.convert;

public class Convert {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Expands each byte into its two nibbles as characters (BCD digits,
     * nibbles above 9 as A-F), e.g. {0x12, 0xAB} -> "12AB".
     */
    public static String bcd2Str(byte[] bcd) {
        if (bcd == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bcd.length * 2);
        for (byte b : bcd) {
            sb.append(DIGITS[(b >> 4) & 0x0F]);
            sb.append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
