/*
 * Converts between hex text and bytes for card data. Str2Bcd packs two characters per byte through
 * bcdValue, bytesToHexString expands each byte to two lowercase hex digits, and hexStringToBytes
 * parses pairs after converting the text to uppercase.
 */
package com.taltetro.cloud.pos.cards;

/**
 * 卡片数据转换工具
 */
public class Utility {

    /**
     * 十六进制字符串转压缩BCD码, 如 "FFFFFFFFFFFF" -> 6个字节 0xFF; 长度为奇数时前补0
     */
    public static byte[] Str2Bcd(String asc) {
        if (asc == null) {
            return new byte[0];
        }
        if (asc.length() % 2 != 0) {
            asc = "0" + asc;
        }
        int len = asc.length() / 2;
        byte[] bbt = new byte[len];
        for (int p = 0; p < len; p++) {
            int j = bcdValue(asc.charAt(2 * p));
            int k = bcdValue(asc.charAt(2 * p + 1));
            // The high nibble comes from the first character and the low nibble from the second;
            // "ABC" is padded to "0ABC", which becomes {0x0A, 0xBC}.
            bbt[p] = (byte) ((j << 4) + k);
        }
        return bbt;
    }

    private static int bcdValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'a' && c <= 'z') {
            // Masking to four bits maps 'a' to 'f' onto 10 to 15; letters past 'f' wrap, so 'g'
            // gives 0.
            return (c - 'a' + 0x0a) & 0x0f;
        } else if (c >= 'A' && c <= 'Z') {
            return (c - 'A' + 0x0a) & 0x0f;
        }
        return (c - 48) & 0x0f;
    }

    /**
     * 字节数组转十六进制字符串(小写), 空数组返回 null
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            // Masking avoids sign extension: byte 0xFF is -1 and would otherwise print as
            // ffffffff. With the zero pad below, {0x0A, 0xFF} gives "0aff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制字符串转字节数组, 空字符串返回 null
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Integer division drops an odd trailing character: "1a2" yields the single byte 0x1A.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
