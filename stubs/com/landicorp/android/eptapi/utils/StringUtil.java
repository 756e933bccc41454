/*
 * Stand-in for the Landi EPT API's StringUtil: text to the GBK bytes the terminal's devices take.
 */
package com.landicorp.android.eptapi.utils;

import java.nio.charset.Charset;

public class StringUtil {
    private static final Charset GBK = Charset.forName("GBK");

    public static byte[] getGBK(String text) {
        if (text == null) {
            return new byte[0];
        }
        return text.getBytes(GBK);
    }
}
