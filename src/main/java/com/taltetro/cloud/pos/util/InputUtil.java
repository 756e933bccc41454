/*
 * Static helpers for input fields that should not open the soft keyboard, and for telling standard
 * retail barcodes from in-house codes by length, digits and check digit.
 */
package com.taltetro.cloud.pos.util;

import android.widget.EditText;

public class InputUtil {

    /**
     * 输入框获得焦点时不弹出软键盘（扫码枪/实体键盘输入）
     */
    public static void disableShowSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setShowSoftInputOnFocus(false);
    }

    /**
     * 是否为标准商品条码：EAN-13、EAN-8、UPC-A，全数字且校验位正确
     * 否则视为自编码
     */
    public static boolean isStandardCode(String code) {
        if (code == null) {
            return false;
        }
        int length = code.length();
        if (length != 8 && length != 12 && length != 13) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (code.charAt(i) < '0' || code.charAt(i) > '9') {
                return false;
            }
        }
        // 校验位：从右向左（不含校验位）奇数位乘3，偶数位乘1
        int sum = 0;
        for (int i = length - 2, pos = 1; i >= 0; i--, pos++) {
            int digit = code.charAt(i) - '0';
            sum += (pos % 2 == 1) ? digit * 3 : digit;
        }
        // For 4006381333931 the weighted sum of the first 12 digits is 89, so the check is (10 -
        // 9) % 10 = 1, which matches the last digit. The outer % 10 turns a sum ending in 0 into a
        // check digit of 0.
        int check = (10 - sum % 10) % 10;
        return check == code.charAt(length - 1) - '0';
    }
}
